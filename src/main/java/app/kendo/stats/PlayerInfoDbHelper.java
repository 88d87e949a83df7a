/*
 * Keeps per-player kendo totals in its own SQLite table and rebuilds that table from match
 * records. replaceAll deletes every row, then for each (team, player) pair scans every bout of
 * every record, tallies games, wins, draws and each point kind scored and conceded, and inserts
 * one row stamped with today's date. The select methods read rows back into PlayerStats by column
 * index. Reads and deletes open the file by path and close it themselves; replaceAll goes through
 * the helper's writable connection.
 */
package app.kendo.stats;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

//SQLiteを操作
public class PlayerInfoDbHelper extends SQLiteOpenHelper {

	private static String databasePath = "";

	private static String tableName = "PlayerInfoKendo";
	protected static String databaseName = "starx_player_info_kendo.db";

	private String buildCreateTableSql() {

		// Readers depend on this order: _id 0, playerName 1, teamName 2, gameNum 3, winNum 4,
		// drawNum 5, the five scored counts 6 to 10, the five allowed counts 11 to 15, lastUpdate
		// 16.
		return "CREATE TABLE IF NOT EXISTS " + tableName
				+ "( _id\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ " playerName\t\tTEXT, teamName\t\tTEXT,"
				+ " gameNum\t\tINTEGER, winNum\t\tINTEGER,"
				+ " drawNum\t\tINTEGER, menNum\t\tINTEGER,"
				+ " koteNum\t\tINTEGER, douNum\t\tINTEGER,"
				+ " tsukiNum\t\t\tINTEGER, violationNum\t\tINTEGER,"
				+ " menAllowedNum\t\t\tINTEGER, koteAllowedNum\t\tINTEGER,"
				+ " douAllowedNum\t\t\tINTEGER, tsukiAllowedNum\t\tINTEGER,"
				+ " violationAllowedNum\t\t\tINTEGER, lastUpdate\t\t\tTEXT);";
	}

	private String buildSelectAllSql() {
		// Players with the most games come first; ties sort by team name, then by player name.
		return "select * from " + tableName + " order by gameNum desc, teamName asc, playerName asc;";
	}

	private String buildSelectByTeamSql() {
		// One placeholder, the team name; the SQL has no order by clause, so rows come back in
		// SQLite's default order.
		return "select * from " + tableName + " where teamName = ?;";
	}

	SQLiteDatabase database;

	public PlayerInfoDbHelper(Context context) {
		super(context, databaseName, null, 1);
		PlayerInfoDbHelper.databasePath = context.getDatabasePath(databaseName)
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
		File databaseFile = new File(PlayerInfoDbHelper.databasePath);

		if (!databaseFile.exists()) {
			getWritableDatabase();
		}
	}

	//
	// 検索（ 全選択 ）
	//
	public ArrayList<PlayerStats> selectAll() {
		PlayerStats ps;
		ArrayList<PlayerStats> al = new ArrayList<PlayerStats>();
		
        Cursor cursor = null;
        
        try {
        	database = SQLiteDatabase.openDatabase(PlayerInfoDbHelper.databasePath,
        			null, SQLiteDatabase.OPEN_READWRITE);
        	database.beginTransaction();
        	cursor = database.rawQuery(buildSelectAllSql(), null);
        	
        	boolean bl = cursor.moveToFirst();
        	
        	while (bl) {
        		ps = new PlayerStats();
        		ps.id = cursor.getInt(0);
        		ps.playerName = cursor.getString(1);
        		ps.teamName = cursor.getString(2);
        		ps.gameNum = cursor.getInt(3);
        		ps.winNum = cursor.getInt(4);
        		// drawNum は読み込むが保持しない
        		cursor.getInt(5);
        		ps.menNum = cursor.getInt(6);
        		ps.koteNum = cursor.getInt(7);
        		ps.douNum = cursor.getInt(8);
        		ps.tsukiNum = cursor.getInt(9);
        		ps.violationNum = cursor.getInt(10);
        		ps.menAllowedNum = cursor.getInt(11);
        		ps.koteAllowedNum = cursor.getInt(12);
        		ps.douAllowedNum = cursor.getInt(13);
        		ps.tsukiAllowedNum = cursor.getInt(14);
        		ps.violationAllowedNum = cursor.getInt(15);
        		ps.lastUpdate = cursor.getString(16);
        		
        		al.add(ps);
        		
        		bl = cursor.moveToNext();
        	}
        	cursor.close();
        	
        } catch (SQLException e) {
        	Log.i("PlayerInfoDBHelper_Kendo", "selectAll"
        			+ " : SQLException error" + e);
        } catch (IllegalStateException e) {
        	Log.i("PlayerInfoDBHelper_Kendo", "selectAll"
        			+ " : Transaction error" + e);
        } finally {
        	database.endTransaction();
        }
        
        database.close();
        
		
		return al;
	}

	//
	// 検索（ チーム名指定 ）
	//
	public ArrayList<PlayerStats> selectByTeam(String[] param) {
		PlayerStats ps;
		ArrayList<PlayerStats> al = new ArrayList<PlayerStats>();
		
        Cursor cursor = null;
        
        try {
        	database = SQLiteDatabase.openDatabase(PlayerInfoDbHelper.databasePath,
        			null, SQLiteDatabase.OPEN_READWRITE);
        	database.beginTransaction();
        	// param should hold exactly one string, the team name.
        	cursor = database.rawQuery(buildSelectByTeamSql(), param);
        	
        	boolean bl = cursor.moveToFirst();
        	
        	while (bl) {
        		ps = new PlayerStats();
        		ps.id = cursor.getInt(0);
        		ps.playerName = cursor.getString(1);
        		ps.teamName = cursor.getString(2);
        		ps.gameNum = cursor.getInt(3);
        		ps.winNum = cursor.getInt(4);
        		// drawNum は読み込むが保持しない
        		cursor.getInt(5);
        		ps.menNum = cursor.getInt(6);
        		ps.koteNum = cursor.getInt(7);
        		ps.douNum = cursor.getInt(8);
        		ps.tsukiNum = cursor.getInt(9);
        		ps.violationNum = cursor.getInt(10);
        		ps.menAllowedNum = cursor.getInt(11);
        		ps.koteAllowedNum = cursor.getInt(12);
        		ps.douAllowedNum = cursor.getInt(13);
        		ps.tsukiAllowedNum = cursor.getInt(14);
        		ps.violationAllowedNum = cursor.getInt(15);
        		ps.lastUpdate = cursor.getString(16);
        		
        		al.add(ps);
        		
        		bl = cursor.moveToNext();
        	}
        	cursor.close();
        	
        } catch (SQLException e) {
        	Log.i("PlayerInfoDBHelper_Kendo", "selectTeam"
        			+ " : SQLException error" + e);
        } catch (IllegalStateException e) {
        	Log.i("PlayerInfoDBHelper_Kendo", "selectTeam"
        			+ " : Transaction error" + e);
        } finally {
        	database.endTransaction();
        }
        
        database.close();
		
		return al;
	}

	//
	// 削除
	//
	public void deleteById(int id) {

		try {
			database = SQLiteDatabase.openDatabase(
					PlayerInfoDbHelper.databasePath, null,
					SQLiteDatabase.OPEN_READWRITE);
			database.beginTransaction();
			// The id is an int, so concatenating it gives a plain number in the where clause; the
			// count of removed rows is not returned.
			database.delete(tableName, "_id = " + id, null);

			
			database.setTransactionSuccessful();
			
		} catch (SQLException e) {
			Log.i("PlayerInfoDBHelper_Kendo", "delete : SQLException error " + e);
		} catch (IllegalStateException e) {
			Log.i("PlayerInfoDBHelper_Kendo", "delete : Transaction error " + e);
		} finally {
			database.endTransaction();
		}
		
		database.close();
		
	}

	//
	// 集計して全件入れ替え: one row per (team, player) pair, tallied from the bouts of the records
	//
	public void replaceAll(ArrayList<Pair<String, String>> pairs, ArrayList<MatchRecord2> records) {
		// Every row written in this call shares this date, formatted as year, month and day
		// separated by slashes.
		String today = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
		database = getWritableDatabase();
		// The delete and all inserts share one transaction; if anything throws, the finally block
		// ends it without success, the old rows are kept, and the exception reaches the caller
		// because nothing here catches it.
		database.beginTransaction();
		try {
			database.delete(tableName, null, null);
			for (Pair<String, String> pair : pairs) {
				// Index 0 games, 1 wins, 2 draws, 3 to 7 own メコドツ反 counts, 8 to 12 the same kinds
				// conceded.
				int[] counts = new int[13]; // games, wins, draws, then メコドツ反 scored and allowed
				for (MatchRecord2 rec : records) {
					// Bouts are capped at the shortest of the four lists so no get runs past an
					// end; with 5 players per side, 4 scores for A and 5 for B, only bouts 0 to 3
					// are counted.
					int bouts = Math.min(Math.min(rec.playersA.size(), rec.playersB.size()), Math.min(rec.scoresA.size(), rec.scoresB.size()));
					for (int i = 0; i < bouts; i++) {
						// pair.first is a team name and pair.second a player name. Side A is
						// checked first, so a bout where the pair matches both sides is tallied
						// once, from A's view.
						if (pair.first.equals(rec.nameA) && pair.second.equals(rec.playersA.get(i)))
							tally(counts, rec.scoresA.get(i), rec.scoresB.get(i));
						else if (pair.first.equals(rec.nameB) && pair.second.equals(rec.playersB.get(i)))
							tally(counts, rec.scoresB.get(i), rec.scoresA.get(i));
					}
				}
				// Thirteen names in the same order as counts, so counts[i] is written to
				// columns[i].
				String[] columns = { "gameNum", "winNum", "drawNum", "menNum", "koteNum", "douNum", "tsukiNum", "violationNum",
						"menAllowedNum", "koteAllowedNum", "douAllowedNum", "tsukiAllowedNum", "violationAllowedNum" };
				ContentValues values = new ContentValues();
				values.put("playerName", pair.second);
				values.put("teamName", pair.first);
				for (int i = 0; i < columns.length; i++)
					values.put(columns[i], counts[i]);
				values.put("lastUpdate", today);
				// A pair with no matching bout still gets a row, with every count 0.
				database.insert(tableName, null, values);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		database.close();
	}

	/**
	 * Records one bout for the side whose score string is own: the game always counts, a win when
	 * own's markerFreeLength exceeds other's, a draw when they are equal, and a loss adds nothing
	 * else. Each character of own equal to the i-th of メコドツ反 adds to counts[3+i], each in other to
	 * counts[8+i]; for own "メメ" and other "コ", counts[3] rises by 2 and counts[9] by 1.
	 */
	private static void tally(int[] counts, String own, String other) {
		int diff = MatchRecord.markerFreeLength(own) - MatchRecord.markerFreeLength(other);
		counts[0]++;
		if (diff > 0) counts[1]++;
		if (diff == 0) counts[2]++;
		String kinds = "メコドツ反";
		for (int i = 0; i < kinds.length(); i++) {
			for (char c : own.toCharArray()) if (c == kinds.charAt(i)) counts[3 + i]++;
			for (char c : other.toCharArray()) if (c == kinds.charAt(i)) counts[8 + i]++;
		}
	}

}
