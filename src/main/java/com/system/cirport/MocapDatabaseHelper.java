/*
 * Opens the "starx.db" SQLite file at schema version 1, creates the MocapFile table on first open
 * and inserts one record per call. A record's five string fields map in order onto the table's
 * five text columns, and _id is assigned by AUTOINCREMENT.
 */
package com.system.cirport;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.Serializable;

public class MocapDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Fields start non-null, which bindString requires.
	 */
	public static class MocapFileRecord implements Serializable{

		public String date = "";
		public String fileName = "";
		public String genre = "";
		public String memo1 = "";
		public String memo2 = "";

		
	}

	
	/**
	 * Static fields initialize in textual order, so tableName must stay above the SQL strings that
	 * concatenate it, or they would embed "null".
	 */
	private static  String tableName = "MocapFile";
	
	private static final String createTableSql = "CREATE TABLE IF NOT EXISTS "+tableName+"( " +
			"_id" +
			"\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
			"date\t\t\tTEXT, " +
			"fileName\t\tTEXT, " +
			"genre\t\t\tTEXT, " +
			"memo1\t\t\tTEXT, " +
			"memo2\t\t\tTEXT);";
	private static final String insertSql = "insert into "+tableName+"( " +
			"date, " +
			"fileName, " +
			"genre, " +
			"memo1, " +
			"memo2) values (?, ?, ?, ?, ?);";

	private static String selectAllSql = "select * from "+tableName;
	private static String selectIdsSql = "select _id from "+tableName;
	private static String selectByIdSql = "select * from "+tableName+" where _id = ?";
	
	SQLiteDatabase database;

	public MocapDatabaseHelper(Context context){
		super(context, "starx.db", null, 1);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {

	}

	public boolean insertMocapFile(MocapFileRecord record) {
		boolean inserted = false;
		
		Log.i("DBHelper", "insertMocapFile enter");

		// The opened database is kept in a field but closed again at the end of every insert.
		database = getWritableDatabase();
        
		database.beginTransaction();
		try {
			SQLiteStatement statement = database
					.compileStatement(insertSql);
			
			// Bind indices start at 1 and follow the column list in insertSql.
			int index = 1;
			statement.bindString(index++, record.date);
			statement.bindString(index++, record.fileName);
			statement.bindString(index++, record.genre);
			statement.bindString(index++, record.memo1);
			statement.bindString(index++, record.memo2);
			long id = statement.executeInsert();
			statement.close();
			
			// Without setTransactionSuccessful, endTransaction in the finally block rolls the
			// insert back; inserted is set only after this call.
			this.database.setTransactionSuccessful();
			inserted = true;

            Log.i("DBHelper", "insertMocapFile : Transaction success and inserted id is "+id);

		} catch (SQLException e) {
			// SQL and state errors are logged and swallowed, leaving inserted false. A null field
			// makes bindString throw IllegalArgumentException, which propagates after the
			// rollback.
			Log.i("DBHelper", "insertMocapFile: SQLException error");
        } catch (IllegalStateException e) {
            Log.i("DBHelper", "insertMocapFile: Transaction error");

		} finally {
			this.database.endTransaction();
		}
		
		database.close();

		Log.i("DBHelper", "insertMocapFile exit");
		return inserted;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		//table作成処理
		Log.i("DBHelper", "called onCreate DBHelper");
		database.execSQL(createTableSql);
	}

}
