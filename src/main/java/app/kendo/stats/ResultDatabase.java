/*
 * Stores match records in one table of an encrypted SQLCipher database, opened with a key loaded
 * at construction. Each public operation opens the database, keeps the handle in the shared db
 * field, works inside a transaction for writes and most reads, and closes it again. MatchRecord2
 * objects are flattened into text columns on write, with lists joined by commas and
 * representative-bout fields joined by slashes, and readRecord rebuilds them on read. The table
 * name starts at a default and can be switched with setTableName, and every later query and write
 * uses the new name.
 */
package app.kendo.stats;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class ResultDatabase extends SQLiteOpenHelper {
	final private String tag = ResultDatabase.class.getSimpleName();
	private String tableName = "DefaultResultTable";
	private SQLiteDatabase db;
	private String password = "";

	/**
	 * Opens "game_results.db" at schema version 1; the key has to be loaded here because every
	 * later open passes it.
	 */
	public ResultDatabase(Context context) {
		super(context, "game_results.db", null, 1);

		context.getDatabasePath("game_results.db").toString();
		password();
	}

	/**
	 * Reads columns by position, so the index order must match the column order in sqlCreateTable,
	 * from _id at 0 to others2 at 23. The comma lists and the representation string are split back
	 * through the MatchRecord setters.
	 */
	private MatchRecord2 readRecord(Cursor cursor) {
		MatchRecord2 r = new MatchRecord2();
		r.rowId = cursor.getInt(0);
		r.version = cursor.getString(1);
		r.gameName = cursor.getString(2);
		r.round = cursor.getString(3);
		r.nameA = cursor.getString(4);
		r.nameB = cursor.getString(5);
		r.teamAPrefecture = cursor.getString(6);
		r.teamBPrefecture = cursor.getString(7);
		r.setPlayersA(cursor.getString(8), ",");
		r.setPlayersB(cursor.getString(9), ",");
		r.setScoresA(cursor.getString(10), ",");
		r.setScoresB(cursor.getString(11), ",");
		r.parseFields(cursor.getString(12));
		r.result = cursor.getString(13);
		r.score = cursor.getString(14);
		r.date = cursor.getString(15);
		r.tag = cursor.getString(16);
		r.fileName = cursor.getString(17);
		r.videoFileName = cursor.getString(18);
		r.identifier = cursor.getString(19);
		r.setShare(cursor.getString(20));
		r.memo = cursor.getString(21);
		r.others1 = cursor.getString(22);
		r.others2 = cursor.getString(23);
		return r;
	}

	// Key used to open the encrypted database
	private void password() {
		// Stored in the field that every getReadableDatabase and getWritableDatabase call below
		// passes.
		password = app.util.ConfigStrings.getEncodedValue();
	}

	/**
	 * Builds the schema for any table name, and IF NOT EXISTS makes a repeated call a no-op for an
	 * existing table. Every column except _id is TEXT, so lists, numbers and dates are all stored
	 * as strings.
	 */
	private String sqlCreateTable(String tableName) {
		return "CREATE TABLE IF NOT EXISTS "
				+ tableName
				+ "( "
				+ "_id\tINTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
				+ ", ver TEXT, gameName TEXT, round TEXT"
				+ ", teamAName TEXT, teamBName TEXT"
				+ ", teamAPrefecture TEXT, teamBPrefecture TEXT"
				+ ", teamAPlayer TEXT, teamBPlayer TEXT"
				+ ", teamAScore TEXT, teamBScore TEXT"
				+ ", representation TEXT, result TEXT, score TEXT"
				+ ", date TEXT, tag TEXT"
				+ ", fileName TEXT"
				+ ", videoFileName TEXT"
				+ ", identifier TEXT"
				+ ", share TEXT"
				+ ", memo TEXT"
				+ ", others1 TEXT"
				+ ", others2 TEXT" + ");";
	}

	public static String getDatabaseFileName() {
		return "game_results.db";
	}

	/**
	 * Adds one row and returns the new row id, or -1 on failure as SQLiteDatabase.insert does. It
	 * inserts through the db field, which each caller has just set to the open handle, and the
	 * caller has already begun a transaction.
	 */
	private long insertRow(SQLiteDatabase db,
			String version, String gameName, String round,
			String teamAName, String teamBName,
			String teamAPrefecture, String teamBPrefecture,
			String teamAPlayer, String teamBPlayer,
			String teamAScore, String teamBScore,
			String representation, String result,
			String score, String date,
			String tag,
			String fileName,
			String videoFileName,
			String identifier,
			String share,
			String memo,
			String others1,
			String others2
	) {
		ContentValues ins = new ContentValues();
		ins.put("ver", version);
		ins.put("gameName", gameName);
		ins.put("round", round);
		ins.put("teamAName", teamAName);
		ins.put("teamBName", teamBName);
		ins.put("teamAPrefecture", teamAPrefecture);
		ins.put("teamBPrefecture", teamBPrefecture);
		ins.put("teamAPlayer", teamAPlayer);
		ins.put("teamBPlayer", teamBPlayer);
		ins.put("teamAScore", teamAScore);
		ins.put("teamBScore", teamBScore);
		ins.put("representation", representation);
		ins.put("result", result);
		ins.put("score", score);
		ins.put("date", date);
		ins.put("tag", tag);
		ins.put("fileName", fileName);
		ins.put("videoFileName", videoFileName);
		ins.put("identifier", identifier);
		ins.put("share", share);
		ins.put("memo", memo);
		ins.put("others1", others1);
		ins.put("others2", others2);
		return this.db.insert(tableName, null, ins);
	}

	/**
	 * Walks every _id in the order SQLite returns them, since there is no ORDER BY, and keeps the
	 * last one seen; an empty table gives -1.
	 */
	public int lastId() {
		db = getWritableDatabase(password);
		String sql = "SELECT (_id) FROM " + tableName;
		Cursor cursor = db.rawQuery(sql, null);
		boolean hasRow = cursor.moveToFirst();
		int lastid = -1;
		while (hasRow) {
			lastid = cursor.getInt(0);
			hasRow = cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return lastid;
	}

	/**
	 * listTables opens and closes its own connection, so the database is opened again here before
	 * creating.
	 */
	public void createTable(String table) {
		ArrayList<String> l = listTables();
		if (!l.contains(table)) {
			db = getWritableDatabase(password);
			db.execSQL(sqlCreateTable(table));
			db.close();
		}
	}

	/**
	 * Returns the number of rows deleted, or 0 after a database error. The finally block still
	 * runs on those early returns, and without setTransactionSuccessful the transaction is rolled
	 * back.
	 */
	public int deleteById(int id) {
		int ret;
		try {
			db = getWritableDatabase(password);
			db.beginTransaction();
			String selection = "_id = " + id;
			ret = db.delete(tableName, selection, null);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.i(tag, "delete : SQLException error " + e);
			return 0;
		} catch (IllegalStateException e) {
			Log.i(tag, "delete : Transaction error " + e);
			return 0;
		} finally {
			db.endTransaction();
			db.close();
		}
		return ret;
	}

	/**
	 * Does nothing when the table is absent; a SQL error while dropping is logged, not thrown.
	 */
	public void dropTable(String table) {
		ArrayList<String> l = listTables();
		if (!l.contains(table)) {
			return;
		}
		db = getWritableDatabase(password);
		String sqlQuery = "drop table " + table;
		try {
			db.execSQL(sqlQuery);
		} catch (SQLException err) {
			String error = "ERROR";
			Log.e(error, err.toString());
		} finally {
			db.close();
		}
	}

	/**
	 * Scope ALL with an id gives one row by _id. ALL with limit or offset at -1 gives every row in
	 * sortOrder. ALL with both set returns one page, e.g. limit 20 offset 40 gives rows 41 to 60.
	 * Any other scope returns all rows unordered. The sortOrder text is appended right after the
	 * table name.
	 */
	public String sqlSelect(TableDatabase.QueryScope s, TableDatabase.SortOrder sortOrder, int id,
			int limit, int offset) {
		if (s == TableDatabase.QueryScope.ALL) {
			if (id != -1)
				return "select * from " + tableName + " where _id = " + id
						+ ";";
			else {
				if (limit == -1 || offset == -1) {
					return "select * from " + tableName + " "
							+ sortOrder.toString() + ";";
				} else
					return "select * from " + tableName + " "
							+ sortOrder.toString() + " limit " + limit
							+ " offset " + offset + ";";
			}
		}
		return "select * from " + tableName + ";";
	}

	/**
	 * Newest rows first, by descending _id.
	 */
	public String sqlSelectAll() {
		return "select * from " + tableName + " order by _id desc;";
	}

	/**
	 * Index 1 of sqlite_master is the name column. The list also includes internal tables such as
	 * sqlite_sequence, which AUTOINCREMENT creates.
	 */
	public ArrayList<String> listTables() {
		db = getWritableDatabase(password);
		String query = "SELECT * FROM sqlite_master WHERE type='table';";
		Cursor c = db.rawQuery(query, null);
		boolean hasRow = c.moveToFirst();
		ArrayList<String> tables = new ArrayList<String>();
		while (hasRow) {
			tables.add(c.getString(1));
			hasRow = c.moveToNext();
		}
		c.close();
		db.close();
		return tables;
	}

	/**
	 * Stores version "1" and flattens the record: player and score lists joined with commas, and
	 * the four representative-bout fields joined with slashes by joinFields.
	 */
	public int insertRecord(MatchRecord2 rec) {
		return insert(Integer.toString(1),
				rec.gameName, rec.round,
				rec.nameA, rec.nameB,
				rec.teamAPrefecture, rec.teamBPrefecture,
				rec.joinPlayersA(","), rec.joinPlayersB(","),
				rec.joinScoresA(","), rec.joinScoresB(","),
				rec.joinFields(), rec.result, rec.score,
				rec.date, rec.tag, rec.fileName, rec.videoFileName,
				rec.identifier, rec.getShareText(), rec.memo,
				rec.others1, rec.others2);
	}

	/**
	 * Returns the new row id as an int, or -1 when a SQLException or IllegalStateException is
	 * caught; the cast drops the high bits of ids above the int range.
	 */
	public int insert(String version, String gameName, String round,
			String teamAName, String teamBName,
			String teamAPrefecture, String teamBPrefecture,
			String teamAPlayer, String teamBPlayer,
			String teamAScore, String teamBScore,
			String representation, String result, String score,
			String date,
			String tag,
			String fileName,
			String videoFileName,
			String identifier,
			String share,
			String memo,
			String others1,
			String others2
			)
	{
		int ret = -1;
		long rid;
		db = getWritableDatabase(password);
		db.beginTransaction();
		try {
			rid = insertRow(db, version, gameName, round,
					teamAName, teamBName,
					teamAPrefecture, teamBPrefecture,
					teamAPlayer, teamBPlayer,
					teamAScore, teamBScore,
					representation,
					result, score,
					date, tag,
					fileName,
					videoFileName,
					identifier,
					share,
					memo,
					others1,
					others2);
			// Marking success before endTransaction is what commits the row; an exception skips
			// this line and the row is rolled back.
			db.setTransactionSuccessful();
			ret = (int) rid;
		} catch (SQLException e) {
			Log.i(this.tag, "insert: SQLException error");
		} catch (IllegalStateException e) {
			Log.i(this.tag, "insert: Transaction error");
		} finally {
			db.endTransaction();
			db.close();
		}
		return ret;
	}

	/**
	 * All records go in one transaction, so any exception rolls back the whole batch and returns
	 * false; an empty list commits nothing and returns true.
	 */
	public boolean insertAll(ArrayList<MatchRecord2> all) {
		ArrayList<Integer> ins = new ArrayList<Integer>();
		String version = Integer.toString(1);
		db = getWritableDatabase(password);
		db.beginTransaction();
		try {
			for (MatchRecord2 r : all) {
				long rid = insertRow(db, version,
						r.gameName, r.round,
						r.nameA, r.nameB,
						r.teamAPrefecture, r.teamBPrefecture,
						r.joinPlayersA(","), r.joinPlayersB(","),
						r.joinScoresA(","), r.joinScoresB(","),
						r.joinFields(), r.result,
						r.score,
						r.date, r.tag,
						r.fileName,
						r.videoFileName,
						r.identifier,
						r.getShareText(),
						r.memo,
						r.others1,
						r.others2);
				ins.add((int) rid);
				Log.i(tag, "id:" + rid);
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.i(tag, "insert: SQLException " + e.toString());
			return false;
		} catch (IllegalStateException e) {
			Log.i(tag, "insert: IllegalStateException " + e.toString());
			return false;
		} catch (Exception e) {
			Log.i(tag, "insert: Exception " + e.toString());
			return false;
		} finally {
			db.endTransaction();
			db.close();
		}
		return true;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sqlCreateTable(tableName));
	}

	/**
	 * The transaction is never marked successful, so it ends as a rollback, which changes nothing
	 * because only reads happen. Errors are logged, and the rows read before the error are still
	 * returned.
	 */
	public ArrayList<MatchRecord2> selectAll() {
		ArrayList<MatchRecord2> ret = new ArrayList<MatchRecord2>();
		try {
			db = getWritableDatabase(password);
			db.beginTransaction();
			Cursor cursor = db.rawQuery(sqlSelectAll(), null);
			boolean hasRow = cursor.moveToFirst();
			while (hasRow) {
				MatchRecord2 r = readRecord(cursor);
				ret.add(r);
				hasRow = cursor.moveToNext();
			}
			cursor.close();
		} catch (SQLException e) {
			Log.i(tag, "selectAll : SQLException error" + e);
		} catch (IllegalStateException e) {
			Log.i(tag, "selectAll : Transaction error" + e);
		} finally {
			db.endTransaction();
			db.close();
		}
		return ret;
	}

	/**
	 * Same read loop as selectAll, using SQL built by sqlSelect and a local handle instead of the
	 * db field.
	 */
	public ArrayList<MatchRecord2> selectByQuery(TableDatabase.QueryScope s,
			TableDatabase.SortOrder sortOrder, int id, int limit, int offset) {
		String sql = sqlSelect(s, sortOrder, id, limit, offset);
		ArrayList<MatchRecord2> ret = new ArrayList<MatchRecord2>();
		SQLiteDatabase db = getReadableDatabase(password);
		try {
			db.beginTransaction();
			Cursor c = db.rawQuery(sql, null);
			boolean hasRow = c.moveToFirst();
			while (hasRow) {
				MatchRecord2 r = readRecord(c);
				ret.add(r);
				hasRow = c.moveToNext();
			}
			c.close();
		} catch (SQLException ex) {
			Log.e(getClass().getName(), ex.toString());
		} catch (IllegalStateException ex) {
			Log.e(getClass().getName(), ex.toString());
		} finally {
			db.endTransaction();
			db.close();
		}
		return ret;
	}

	/**
	 * Runs the caller's SQL as given; its result rows must have the 24-column layout that
	 * readRecord reads by index.
	 */
	public ArrayList<MatchRecord2> selectBySql(String sql) {
		ArrayList<MatchRecord2> ret = new ArrayList<MatchRecord2>();
		try {
			db = getReadableDatabase(password);
			db.beginTransaction();
			Cursor cursor = db.rawQuery(sql, null);
			boolean hasRow = cursor.moveToFirst();
			while (hasRow) {
				MatchRecord2 r = readRecord(cursor);
				ret.add(r);
				hasRow = cursor.moveToNext();
			}
			cursor.close();
		} catch (SQLException e) {
			Log.i(tag, "select : SQLException error" + e);
		} catch (IllegalStateException e) {
			Log.i(tag, "select : Transaction error" + e);
		} finally {
			db.endTransaction();
			db.close();
		}
		return ret;
	}

	/**
	 * Affects every later method, and also onCreate if the database file has not been created yet.
	 */
	public void setTableName(String name) {
		tableName = name;
	}

	/**
	 * Finds the row by rowId through a bound argument and rewrites every column, including ver as
	 * "1". Returns the number of rows changed, which is 0 if no row has that id, or -1 after a
	 * database error.
	 */
	public int updateRecord(MatchRecord2 r) {
		String id = Integer.toString(r.rowId);
		int ret;
		try {
			db = getWritableDatabase(password);
			db.beginTransaction();
			ContentValues ins = new ContentValues();
			ins.put("ver", Integer.toString(1));
			ins.put("gameName", r.gameName);
			ins.put("round", r.round);
			ins.put("teamAName", r.nameA);
			ins.put("teamBName", r.nameB);
			ins.put("teamAPrefecture", r.teamAPrefecture);
			ins.put("teamBPrefecture", r.teamBPrefecture);
			ins.put("teamAPlayer", r.joinPlayersA(","));
			ins.put("teamBPlayer", r.joinPlayersB(","));
			ins.put("teamAScore", r.joinScoresA(","));
			ins.put("teamBScore", r.joinScoresB(","));
			ins.put("representation", r.joinFields());
			ins.put("result", r.result);
			ins.put("score", r.score);
			ins.put("date", r.date);
			ins.put("tag", r.tag);
			ins.put("fileName", r.fileName);
			ins.put("videoFileName", r.videoFileName);
			ins.put("identifier", r.identifier);
			ins.put("share", r.getShareText());
			ins.put("memo", r.memo);
			ins.put("others1", r.others1);
			ins.put("others2", r.others2);
			String where = "_id = ?";
			String[] whereArgs = { id };
			ret = db.update(tableName, ins, where, whereArgs);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.i(tag, "update : SQLException error" + e);
			return -1;
		} catch (IllegalStateException e) {
			Log.i(tag, "update : Transaction error" + e);
			return -1;
		} finally {
			db.endTransaction();
			db.close();
		}
		return ret;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
