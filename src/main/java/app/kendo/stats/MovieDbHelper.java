/*
 * Stores and queries match records in one SQLite table, one row per Game2. Every read, insert and
 * delete method opens the database file by its stored path, works inside a transaction, then ends
 * the transaction and closes the connection, so no connection stays open between calls. The select
 * methods copy each cursor row into a new Game2 by column index. SQLException and
 * IllegalStateException thrown inside the try blocks are logged rather than rethrown, and the
 * caller gets whatever was collected, or 0 from insert and delete.
 */
package app.kendo.stats;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

//SQLiteを操作
public class MovieDbHelper extends SQLiteOpenHelper {

	/**
	 * Static, so it is shared by every instance; each constructor call overwrites it with this
	 * database's path.
	 */
	private static String databasePath = "";

	private static String tableName = "MovieKendo";
	protected static String databaseName = "starx_movie_kendo.db";

	static {
		String sqlID = "select * from " + tableName + " where id = ?;";
	}

	/**
	 * Placeholders are bound in order: team A name, team A player, team B name, team B player.
	 * Passing {team, player, team, player} finds games where that player appears on either side.
	 */
	private String buildSelectByPlayerSql() {
		return "select * from " + tableName + " where (teamAName = ? and teamAPlayer = ?)"
				+ " or (teamBName = ? and teamBPlayer = ?)";
	}

	private String buildCreateTableSql() {

		// This column order fixes the indexes the select methods read: _id 0, gameName 1, team
		// names 2 and 3, players 4 and 5, scores 6 and 7, time 8, tag 9.
		return "CREATE TABLE IF NOT EXISTS " + tableName
				+ "( _id\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ " gameName\t\tTEXT, teamAName\t\tTEXT,"
				+ " teamBName\t\tTEXT, teamAPlayer\t\tTEXT,"
				+ " teamBPlayer\t\tTEXT, teamAScore\t\tTEXT,"
				+ " teamBScore\t\tTEXT, time\t\t\tTEXT,"
				+ " tag\t\t\tTEXT);";
	}

	/**
	 * The nine placeholders take bind positions 1 through 9 in insert, in this column order; _id
	 * is left to AUTOINCREMENT.
	 */
	private String buildInsertSql() {
		return "insert into " + tableName
				+ "( gameName, teamAName, teamBName, teamAPlayer, teamBPlayer,"
				+ " teamAScore, teamBScore, time, tag) values (?, ?, ?, ?, ?, ?, ?, ?, ?);";
	}

	private String buildSelectAllSql() {
		return "select * from " + tableName + " order by _id asc;";
	}

	

	/**
	 * Takes one placeholder, the tag, so pass it to selectBySql with a one-element array.
	 */
	public String buildSelectByTagSql() {
		return "select * from " + tableName + " where tag = ?";
	}


	SQLiteDatabase database;

	/**
	 * The static path must be set before createDatabaseIfMissing runs, because that method reads
	 * it.
	 */
	public MovieDbHelper(Context context) {
		super(context, databaseName, null, 1);
		MovieDbHelper.databasePath = context.getDatabasePath(databaseName)
				.toString();
		createDatabaseIfMissing();
	}

	// DBを生成
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = buildCreateTableSql();
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	//
	// DBがない場合にDBを生成 (実際に生成するのはonCreate)
	//
	public void createDatabaseIfMissing() {
		File databaseFile = new File(MovieDbHelper.databasePath);

		// Opening through the helper when the file is absent creates the file and calls onCreate,
		// which builds the table that later opens by path rely on.
		if (!databaseFile.exists()) {
			getWritableDatabase();
		}
	}

	//
	// 検索（ SQL文指定 ）
	//
	public ArrayList<Game2> selectBySql(String sql, String[] param) {
		Cursor cursor = null;

		ArrayList<Game2> al = new ArrayList<Game2>();

		try {
			database = SQLiteDatabase.openDatabase(MovieDbHelper.databasePath,
					null, SQLiteDatabase.OPEN_READWRITE);
			database.beginTransaction();
			// The loop reads columns by index, so the SQL passed in must return this table's
			// columns in their created order; pass null as param when the SQL has no placeholders.
			cursor = database.rawQuery(sql, param);

			// moveToFirst returns false on an empty result, so the loop is skipped and an empty
			// list comes back.
			boolean bl = cursor.moveToFirst();

			while (bl) {
				Game2 game2 = new Game2();
				game2.id = cursor.getInt(0);
				game2.gameName = cursor.getString(1);
				game2.teamAName = cursor.getString(2);
				game2.teamBName = cursor.getString(3);
				game2.setPlayerName(cursor.getString(4), true);
				game2.setPlayerName(cursor.getString(5), false);
                game2.setScore(cursor.getString(6), true);
                game2.setScore(cursor.getString(7), false);
				
                game2.time = cursor.getString(8);
				game2.tag = cursor.getString(9);

				al.add(game2);

				bl = cursor.moveToNext();
			}
			cursor.close();

		} catch (SQLException e) {
			Log.i("MovieDBHelperKendo", "select(String sql, String[] value)"
					+ " : SQLException error" + e);
		} catch (IllegalStateException e) {
			Log.i("MovieDBHelperKendo", "select(String sql, String[] value)"
					+ " : Transaction error" + e);
		} finally {
			// setTransactionSuccessful is never called here, so ending the transaction rolls it
			// back; only a read ran, so nothing is lost.
			database.endTransaction();
		}

		database.close();

		return al;
	}

	//
	// 検索（ 全選択 ）
	//
	public ArrayList<Game2> selectAll() {
		Cursor cursor = null;

		ArrayList<Game2> al = new ArrayList<Game2>();

		try {
			database = SQLiteDatabase.openDatabase(MovieDbHelper.databasePath,
					null, SQLiteDatabase.OPEN_READWRITE);
			database.beginTransaction();
			// Ordered by _id ascending, so the list starts with the earliest inserted row.
			cursor = database.rawQuery(buildSelectAllSql(), null);

			boolean bl = cursor.moveToFirst();

			while (bl) {
				Game2 game2 = new Game2();
				game2.id = cursor.getInt(0);
				game2.gameName = cursor.getString(1);
				game2.teamAName = cursor.getString(2);
				game2.teamBName= cursor.getString(3);
                game2.setPlayerName(cursor.getString(4), true);
                game2.setPlayerName(cursor.getString(5), false);
                game2.setScore(cursor.getString(6), true);
                game2.setScore(cursor.getString(7), false);

                game2.time = cursor.getString(8);
                game2.tag = cursor.getString(9);
				
				al.add(game2);

				bl = cursor.moveToNext();
			}
			cursor.close();

		} catch (SQLException e) {
			Log.i("MovieDBHelperKendo", "selectAll : SQLException error" + e);
		} catch (IllegalStateException e) {
			Log.i("MovieDBHelperKendo", "selectAll : Transaction error" + e);
		} finally {
			database.endTransaction();
		}

		database.close();

		return al;
	}

	//
	// 検索（ 選手名指定 ）
	//

	public ArrayList<Game2> selectByPlayer(String[] param) {
		Cursor cursor = null;

		ArrayList<Game2> al = new ArrayList<Game2>();

		try {
			database = SQLiteDatabase.openDatabase(MovieDbHelper.databasePath,
					null, SQLiteDatabase.OPEN_READWRITE);
			database.beginTransaction();
			// param must hold four strings, in the order buildSelectByPlayerSql's placeholders
			// expect.
			cursor = database.rawQuery(buildSelectByPlayerSql(), param);
			
			boolean bl = cursor.moveToFirst();
			
			while (bl) {
				Game2 game2 = new Game2();
				game2.id = cursor.getInt(0);
				game2.gameName = cursor.getString(1);
				game2.teamAName = cursor.getString(2);
				game2.teamBName = cursor.getString(3);
				game2.setPlayerName(cursor.getString(4), true);
				game2.setPlayerName(cursor.getString(5), false);
                game2.setScore(cursor.getString(6), true);
                game2.setScore(cursor.getString(7), false);
				game2.time = cursor.getString(8);
				game2.tag = cursor.getString(9);
				
				al.add(game2);
				
				bl = cursor.moveToNext();
			}
			cursor.close();
			
		} catch (SQLException e) {
			Log.i("MovieDBHelperKendo", "select(String playerName, String teamName)"
					+ " : SQLException error" + e);
		} catch (IllegalStateException e) {
			Log.i("MovieDBHelperKendo", "select(String playerName, String teamName)"
					+ " : Transaction error" + e);
		} finally {
			database.endTransaction();
		}
		
		database.close();
		
		return al;
	}
	//
	// 登録（ 全項目 ）
	//
	public int insert(String gname, String ana, String bna, String apl,
			String bpl, String ascore, String bscore, String time, String tag) {

		// The open happens before the try, so a failure to open is not caught here and reaches the
		// caller.
		database = SQLiteDatabase.openDatabase(MovieDbHelper.databasePath,
				null, SQLiteDatabase.OPEN_READWRITE);
		database.beginTransaction();
		long id = 0;
		try {
			SQLiteStatement sqs = database.compileStatement(buildInsertSql());
			sqs.bindString(1, gname);
			sqs.bindString(2, ana);
			sqs.bindString(3, bna);
			sqs.bindString(4, apl);
			sqs.bindString(5, bpl);
			sqs.bindString(6, ascore);
			sqs.bindString(7, bscore);
			sqs.bindString(8, time);
			sqs.bindString(9, tag);
			// executeInsert returns the new row's _id, or -1 when no row was inserted; a caught
			// exception leaves id at 0.
			id = sqs.executeInsert();
			database.setTransactionSuccessful();

		} catch (SQLException e) {
			Log.i("MovieDBHelperKendo", "insert: SQLException error");
		} catch (IllegalStateException e) {
			Log.i("MovieDBHelperKendo", "insert: Transaction error");
		} finally {
			database.endTransaction();
		}

		database.close();

		return (int) id;
	}
	
	// 登録（ Game2 ）
	public void insertGame(Game2 mo) {
		 
		// Passes the Game2 fields to insert in its parameter order; the returned row id is
		// dropped.
		insert(mo.gameName, mo.teamAName, mo.teamBName,
				mo.getPlayerName(true),mo.getPlayerName(false),
				mo.getScore(true), mo.getScore(false),
				 mo.time, mo.tag);
	}

	//
	// 削除
	//
	public int deleteById(int id) {

		int count = 0;

		try {
			database = SQLiteDatabase.openDatabase(MovieDbHelper.databasePath,
					null, SQLiteDatabase.OPEN_READWRITE);
			database.beginTransaction();
			// The count is the number of rows removed: 1 when the id exists, 0 when it does not or
			// when an exception was caught.
			count = database.delete(tableName, "_id = " + id, null);

			database.setTransactionSuccessful();

		} catch (SQLException e) {
			Log.i("MovieDBHelperKendo", "delete : SQLException error " + e);
		} catch (IllegalStateException e) {
			Log.i("MovieDBHelperKendo", "delete : Transaction error " + e);
		} finally {
			database.endTransaction();
		}

		database.close();

		return count;
	}

}
