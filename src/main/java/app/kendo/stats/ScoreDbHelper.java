/*
 * Stores MatchRecord2 rows in one SQLite table, chosen by tableName, inside a database file at a
 * fixed path. Construction opens the file through SQLiteOpenHelper, which runs onCreate or
 * onUpgrade, and then closes it. From then on each public method opens the file by path into the
 * shared database field, does its work, and closes it. Records are written as seventeen columns,
 * with list fields joined by ",", and read back by column position in readRecord. Read failures
 * are logged and leave a partial or empty result; write failures return -1, or 0 for delete.
 */
package app.kendo.stats;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScoreDbHelper extends SQLiteOpenHelper {
	
	/**
	 * All SQL is built by concatenating this name, so it must be a valid table name; switchTable
	 * also creates the table.
	 */
	private String tableName = "ScoreKendo";
	protected static String databaseName = "example_score_kendo.db";
	/**
	 * Static, so every instance uses the path set by the most recent constructor call.
	 */
	private static String databasePath = "";
	/**
	 * Reassigned and closed by nearly every method, so one instance should not be used from two
	 * threads at once.
	 */
	SQLiteDatabase database;
	/**
	 * Set by onUpgrade only, so it stays null when no upgrade ran during construction.
	 */
	String upgradeMessage = null;
  
	public ScoreDbHelper(Context context) {
		// Version 2 is what makes SQLiteOpenHelper call onUpgrade on a version-1 file.
		super(context, databaseName , null, 2);
		databasePath = context.getDatabasePath(databaseName).toString();
		// databasePath must be set first, because ensureDatabase and everything after it open the
		// file by that path.
		ensureDatabase();
		if (upgradeMessage != null) {
			appendColumnNames(context , upgradeMessage);
		}
		
	}
	
	/**
	 * Appends the current column names, each followed by "/", to the upgrade message; after a
	 * successful upgrade it reads like "Upgrade Success_id/gameName/...". The database is opened
	 * here only when the field is null, and closed afterwards.
	 */
	private void appendColumnNames(Context aContext, String aMsg) {
		if (aMsg == null) return;
		if (database == null) {
			database = SQLiteDatabase.openDatabase(databasePath, null , SQLiteDatabase.OPEN_READWRITE);
		}
		List<String> list = listColumns(database, tableName);
		database.close();
		if (list != null) {
			for (String theString : list) {
				aMsg += theString + "/";
			}
		}
		upgradeMessage = aMsg;
	}

	@Override
	public void onCreate(SQLiteDatabase aDB) {
		// Uses the tableName in effect when the helper first creates the file.
		aDB.execSQL(createTableSql());
	}

	@Override
	public void onUpgrade(SQLiteDatabase aDB, int aOldVersion, int aNewVersion) {
		// Brings a version-1 table up to version 2 by adding seven text columns in the same order
		// createTableSql lists them. The order matters because readRecord reads by position, so
		// upgraded and newly created tables must match. If any ALTER fails, the transaction ends
		// without being marked successful and upgradeMessage records the error.
		if (aOldVersion < 2 && 2 <= aNewVersion) {
			aDB.beginTransaction();
			try {
				SQLiteStatement sql;
				sql = aDB.compileStatement("ALTER TABLE " + tableName + " ADD ver TEXT;");
				sql.execute();
				sql = aDB.compileStatement("ALTER TABLE " + tableName + " ADD representation TEXT;");
				sql.execute();
				sql = aDB.compileStatement("ALTER TABLE " + tableName + " ADD fileName TEXT;");
				sql.execute();
				sql = aDB.compileStatement("ALTER TABLE " + tableName + " ADD identifier TEXT;");
				sql.execute();
				sql = aDB.compileStatement("ALTER TABLE " + tableName + " ADD share TEXT;");
				sql.execute();
				sql = aDB.compileStatement("ALTER TABLE " + tableName + " ADD others1 TEXT;");
				sql.execute();
				sql = aDB.compileStatement("ALTER TABLE " + tableName + " ADD others2 TEXT;");
				sql.execute();
				aDB.setTransactionSuccessful();
				this.upgradeMessage = "Upgrade Success";
			} catch (SQLException e) {
				this.upgradeMessage = "Upgrade Failed : " + e.toString();
				Log.e("ScoreDBHelper", e.toString());
			} finally {
				aDB.endTransaction();
			}
			
		}
	}
	
	/**
	 * Positions 0 to 16 follow the createTableSql column order, so any query passed here must
	 * return all columns in that order. The tag column holds the video file name.
	 */
	private MatchRecord2 readRecord(Cursor aCursor) {
		MatchRecord2 theRes = new MatchRecord2();
		theRes.rowId = aCursor.getInt(0); // _id
		theRes.gameName = aCursor.getString(1); // name
		theRes.nameA = aCursor.getString(2); // teamA
		theRes.nameB = aCursor.getString(3); // teamB
		theRes.setPlayersA(aCursor.getString(4), ","); // teamAPlayer
		theRes.setPlayersB(aCursor.getString(5), ","); // teamBPlayer
		theRes.setScoresA(aCursor.getString(6), ","); // teamAScore
		theRes.setScoresB(aCursor.getString(7), ","); // teamBScore
		theRes.date = aCursor.getString(8); // date
		theRes.videoFileName = aCursor.getString(9); // tag
		theRes.version = aCursor.getString(10); // ver
		theRes.parseFields(aCursor.getString(11)); // representation
		theRes.fileName = aCursor.getString(12); // fileName
		theRes.identifier = aCursor.getString(13); // identifier
		theRes.setShare(aCursor.getString(14)); // share
		theRes.others1 = aCursor.getString(15);
		theRes.others2 = aCursor.getString(16);
		return theRes;
	}
	
	/**
	 * Newest rows first; limit and offset are bound as text parameters.
	 */
	private String buildPagedSelectSql() {
		return "select * from " + tableName + " order by _id desc limit ? offset ?;";
	}
	
	/**
	 * The transaction is never marked successful, which only matters for a read as a plain end. On
	 * an SQL or state error the rows read so far are returned.
	 */
	public ArrayList<MatchRecord2> selectPage(int aLimit, int anOfst) {
		ArrayList<MatchRecord2> res = new ArrayList<MatchRecord2>();
		try {
			database = SQLiteDatabase.openDatabase(databasePath, null , SQLiteDatabase.OPEN_READWRITE);
			database.beginTransaction();
			Cursor cursor = database.rawQuery(buildPagedSelectSql(),
					new String[] { Integer.toString(aLimit), Integer.toString(anOfst) });
			for ( boolean rc = cursor.moveToFirst(); rc ; rc = cursor.moveToNext() ) {
				res.add(readRecord(cursor));
			}
			cursor.close();
		} catch (SQLException e) {
			Log.i("ScoreDBHelper", "select : SQLException error" + e);
		} catch (IllegalStateException e) {
			Log.i("ScoreDBHelper", "select : Transaction error" + e);
		} finally {
			database.endTransaction();
		}
		database.close();
		return res;
	}
	
	public ArrayList<MatchRecord2> selectAllRecords() {
		ArrayList<MatchRecord2> res = new ArrayList<MatchRecord2>();
		try {
			database = SQLiteDatabase.openDatabase(databasePath, null , SQLiteDatabase.OPEN_READWRITE);
			database.beginTransaction();
			Cursor cursor = database.rawQuery(selectAllSql(), null );
			for ( boolean rc = cursor.moveToFirst(); rc ; rc = cursor.moveToNext() ) {
				res.add(readRecord(cursor));
			}
			cursor.close();
		} catch (SQLException e) {
			Log.i("ScoreDBHelper", "selectAll : SQLException error" + e);
		} catch (IllegalStateException e) {
			Log.i("ScoreDBHelper", "selectAll : Transaction error" + e);
		} finally {
			database.endTransaction();
		}
		database.close();
		return res;
	}
	
	/**
	 * Runs the caller's SQL unchanged; its result must have the same seventeen columns in table
	 * order, such as the text from selectAscSql or selectDescSql.
	 */
	public ArrayList<MatchRecord2> selectByQuery(String aQuery) {
		ArrayList<MatchRecord2> res = new ArrayList<MatchRecord2>();
		try {
			database = SQLiteDatabase.openDatabase(databasePath, null , SQLiteDatabase.OPEN_READWRITE);
			database.beginTransaction();
			Cursor cursor = database.rawQuery(aQuery, null );
			for ( boolean rc = cursor.moveToFirst(); rc ; rc = cursor.moveToNext() ) {
				res.add(readRecord(cursor));
			}
			cursor.close();
		} catch (SQLException e) {
			Log.i("ScoreDBHelper", "selectAll : SQLException error" + e);
		} catch (IllegalStateException e) {
			Log.i("ScoreDBHelper", "selectAll : Transaction error" + e);
		} finally {
			database.endTransaction();
		}
		database.close();
		return res;
	}
	
	public void setTableName(String aTableName) {
		this.tableName = aTableName;
	}

	public String selectAscSql() {
		return "select * from " + tableName + " order by _id asc;";
	}
	public String selectDescSql() {
		return "select * from " + tableName + " order by _id desc;";
	}
	
	/**
	 * Checks sqlite_master for the current tableName and creates the table only when it is absent.
	 */
	public void createTableIfMissing() {
		List<String> dbnames = listTableNames();
		if ( !dbnames.contains(tableName) ) {
			database = SQLiteDatabase.openDatabase(databasePath, null , SQLiteDatabase.OPEN_READWRITE);
			database.execSQL(createTableSql());
			database.close();
		}
	}
	
	/**
	 * Every later call works on the new table; it is created first if missing.
	 */
	public void switchTable(String tableName2) {
	    this.tableName = tableName2;
	    createTableIfMissing();
	}
	
	/**
	 * Both branches call getWritableDatabase, which creates or upgrades the file as needed. close
	 * then releases the helper's own connection, since the other methods open their own.
	 */
	public void ensureDatabase() {
		File file = new File(databasePath);
		if (!file.exists()) {
			this.getWritableDatabase();
		} else {
			this.getWritableDatabase();
		}
		close();
	}
	
	/**
	 * Column 1 of sqlite_master is the object name. The list also includes SQLite's internal
	 * sqlite_sequence table, which AUTOINCREMENT creates.
	 */
	public ArrayList<String> listTableNames() {
		database = SQLiteDatabase.openDatabase(databasePath, null , SQLiteDatabase.OPEN_READWRITE);
		Cursor cursor = database.rawQuery("SELECT * FROM sqlite_master WHERE type='table' ", null);
		ArrayList<String> res = new ArrayList<String>();
		for ( boolean rc = cursor.moveToFirst(); rc ; rc = cursor.moveToNext() ) {
			res.add(cursor.getString(1));
		}
		cursor.close();
		database.close();
		return res;
	}

	/**
	 * A LIMIT 1 query is enough, because a cursor reports its column names even when the table has
	 * no rows. It returns null only if rawQuery returns null; the cursor is closed on every path.
	 */
	static private List<String> listColumns(SQLiteDatabase aDB, String aTableName)
	{
	  Cursor c = null;
	  List<String> ar = null;
	  try
	  {
	    //query 1 row
	    c = aDB.rawQuery( "SELECT * FROM " + aTableName + " LIMIT 1" , null);

	    //then get the column names from cursor
	    if(c!=null) {
	    	ar = new ArrayList<String>(Arrays.asList(c.getColumnNames()));
	    }
	  }
	  finally
	  {
	    if(c!=null)
	      c.close();
	  }
	  return ar;
	}
	
	/**
	 * Seventeen columns: _id, then the sixteen that insertSql fills. The tabs only serve as
	 * whitespace.
	 */
	private String createTableSql() {
		return "CREATE TABLE IF NOT EXISTS " + tableName +"( _id\t\t\t\t" +
				"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"gameName\t\tTEXT, " +
				"teamAName\t\tTEXT, " +
				"teamBName\t\tTEXT, " +
				"teamAPlayer\t\tTEXT, " +
				"teamBPlayer\t\tTEXT, " +
				"teamAScore\t\tTEXT, " +
				"teamBScore\t\tTEXT, " +
				"date\t\t\tTEXT, " +
				"tag\t\t\t\tTEXT, " +
				"ver TEXT, " +
				"representation TEXT, " +
				"fileName TEXT, " +
				"identifier TEXT, " +
				"share TEXT, " +
				"others1 TEXT, " +
				"others2 TEXT);" ;
	}
	
	/**
	 * Sixteen placeholders in column order; _id is left for AUTOINCREMENT to assign.
	 */
	private String insertSql() {
		return "insert into " + tableName + "( " +
				"gameName, " + 
				"teamAName, " +
				"teamBName, " +
				"teamAPlayer, " +
				"teamBPlayer, " +
				"teamAScore, " +
				"teamBScore, " +
				"date, " +
				"tag, " +
				"ver, " +
				"representation, " +
				"fileName, " +
				"identifier, " +
				"share, " +
				"others1, " +
				"others2) values (" +
				"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" + ");";
	}
	
	private String selectAllSql() {
		return "select * from " + tableName + " order by _id desc;";
	}
	
	/**
	 * Needs database to be open already, with a transaction started by insertValues. bindString
	 * rejects null, so every argument must be non-null. The ver column is always written as "2".
	 */
	private long insertRow(String aGName, String anTA, String anTB, 
						   String anPA, String anPB, 
						   String aTAScore, String anSB, String aDate,
						   String aTag, String aRepresent, String aFileName, String anIdentifier,
						   String aShare, String anOthers1, String anOthers2) {
		SQLiteStatement statement = database.compileStatement(insertSql());
		statement.bindString(1, aGName);
		statement.bindString(2, anTA);
		statement.bindString(3, anTB);
		statement.bindString(4, anPA);
		statement.bindString(5, anPB);
		statement.bindString(6, aTAScore);
		statement.bindString(7, anSB);
		statement.bindString(8, aDate);
		statement.bindString(9, aTag);
		statement.bindString(10, Integer.toString(2));
		statement.bindString(11, aRepresent);
		statement.bindString(12, aFileName);
		statement.bindString(13, anIdentifier);
		statement.bindString(14, aShare);
		statement.bindString(15, anOthers1);
		statement.bindString(16, anOthers2);
		return statement.executeInsert();
	}
	
	/***
	 * 文字列を挿入する
	 */
	public int insertValues(String aGName, String anTA, String anTB, 
						   String anPA, String anPB, 
						   String aTAScore, String anSB, String aDate,
						   String aTag, String aRepresent, String aFileName, String anIdentifier,
						   String aShare, String anOthers1, String anOthers2) {
		int res = -1;
		database = SQLiteDatabase.openDatabase(databasePath, null , SQLiteDatabase.OPEN_READWRITE);
		database.beginTransaction();
		try {
			long rc = insertRow(aGName, anTA, anTB, 
							  anPA, anPB,
							  aTAScore, anSB, aDate,
							  aTag, aRepresent, aFileName, anIdentifier, 
							  aShare, anOthers1, anOthers2);
			database.setTransactionSuccessful();
			res = (int) rc;
		} catch (SQLException e) {
			Log.i("ScoreDBHelper", "insert: SQLException error");
			return -1;
		} catch (IllegalStateException e) {
			Log.i("ScoreDBHelper", "insert: Transaction error");
			return -1;
		} finally {
			database.endTransaction();
			database.close();
		}
		return res;
	}
	
	/**
	 * Lists are joined with ",", the same separator readRecord splits on, and videoFileName goes
	 * into the tag column.
	 */
	public int insertRecord(MatchRecord2 aRecord) {
		return this.insertValues(aRecord.gameName, aRecord.nameA, aRecord.nameB,
			  					aRecord.joinPlayersA(","), aRecord.joinPlayersB(","),
			  					aRecord.joinScoresA(","), aRecord.joinScoresB( ","), 
			  					aRecord.date,
			  					aRecord.videoFileName, aRecord.joinFields(), aRecord.fileName, aRecord.identifier,
			  					aRecord.getShareText(), aRecord.others1, aRecord.others2);
	}
	
	/**
	 * Matches the row by the record's rowId and returns how many rows changed: 0 when none match,
	 * for example a record never saved whose rowId is -1, and -1 on error. Unlike insertRow,
	 * ContentValues accepts null fields.
	 */
	public int updateRecord(MatchRecord2 aRecord) {
		int res = -1;
		int rowId = aRecord.rowId;
		String rowIdStr = Integer.toString(rowId);
		try {
			database = SQLiteDatabase.openDatabase(databasePath, null , SQLiteDatabase.OPEN_READWRITE);
			database.beginTransaction();
			ContentValues val = new ContentValues();
			val.put("gameName", aRecord.gameName);
			val.put("teamAName", aRecord.nameA);
			val.put("teamBName", aRecord.nameB);
			val.put("teamAPlayer", aRecord.joinPlayersA(","));
			val.put("teamBPlayer", aRecord.joinPlayersB(","));
			val.put("teamAScore", aRecord.joinScoresA(","));
			val.put("teamBScore", aRecord.joinScoresB(","));
			val.put("date", aRecord.date);
			val.put("tag", aRecord.videoFileName);
			val.put("ver", Integer.toString(2));
			val.put("representation", aRecord.joinFields());
			val.put("fileName", aRecord.fileName);
			val.put("identifier", aRecord.identifier);
			val.put("share", aRecord.getShareText());
			val.put("others1", aRecord.others1);
			val.put("others2", aRecord.others2);
			res = database.update(tableName, val, "_id = ?", new String[] { rowIdStr });
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.i("ScoreDBHelper", "update : SQLException error" + e);
			return -1;
		} catch (IllegalStateException e) {
			Log.i("ScoreDBHelper", "update : Transaction error" + e);
			return -1;
		} finally {
			database.endTransaction();
			database.close();
		}
		return res;
	}
	
	/**
	 * Returns the number of rows deleted, which is 0 both when no row has that id and when an
	 * error was logged.
	 */
	public int deleteRecord(int aRecordIndex) {
		int res = 0;
		try {
			database = SQLiteDatabase.openDatabase(databasePath, null , SQLiteDatabase.OPEN_READWRITE);
			database.beginTransaction();
			res = database.delete(tableName, "_id = " + aRecordIndex, null);
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.i("ScoreDBHelper", "delete : SQLException error " + e);
		} catch (IllegalStateException e) {
			Log.i("ScoreDBHelper", "delete : Transaction error " + e);
		} finally {
			database.endTransaction();
		}
		database.close();
		return res;
	}
	
	
	public void dropCurrentTable() {
		this.dropTable(tableName);
	}
	
	/**
	 * A missing table or other SQL error is logged rather than thrown, and the connection is
	 * closed either way.
	 */
	public void dropTable(String aTableName) {
		database = SQLiteDatabase.openDatabase(databasePath, null , SQLiteDatabase.OPEN_READWRITE);
		String dropsql = "drop table " + aTableName;
		try {
			database.execSQL(dropsql);
		} catch (SQLException e) {
			Log.e("ERROR", e.toString());
		}
		database.close();
	}
	
}
