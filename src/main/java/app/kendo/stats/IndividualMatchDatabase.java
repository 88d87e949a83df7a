/*
 * Stores IndividualMatch objects in one table of an encrypted SQLCipher database file, through the
 * TableDatabase base class. toContentValues turns an object into a column set for insert and
 * update. The inner IndividualMatchSchema supplies the CREATE TABLE statement and turns each
 * cursor row back into an object by column position. The column list in createSql, the keys in
 * toContentValues and the indexes in mapRow describe the same 24 columns (id plus 23 text
 * columns), so a change to one must be made in all three.
 */
package app.kendo.stats;

import android.content.ContentValues;
import android.content.Context;

import app.util.ConfigStrings;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class IndividualMatchDatabase extends TableDatabase<IndividualMatch> {

    private static String databaseKey () {
        return ConfigStrings.getEncodedValue();
    }

    public IndividualMatchDatabase(Context context) {
        // Each instance uses the file IndividualMatchDB.db and the table
        // DefaultIndividualMatchTable; the mapper assigned next supplies the table's CREATE
        // statement and row mapping.
        super(context, "IndividualMatchDB.db", "DefaultIndividualMatchTable", IndividualMatchDatabase.databaseKey());
        mapper = new IndividualMatchSchema();
    }

    /**
     * The column set has no id key, so SQLite picks the AUTOINCREMENT id on insert and keeps it on
     * update. ver always gets the fixed text "0.0.1", not the object's version field. share is
     * stored as the text from getShareText, which setShare reads back.
     */
    private ContentValues toContentValues (IndividualMatch indmatch) {
        String version = "0.0.1";
        ContentValues cv = new ContentValues();
        cv.put("ver", version);
        cv.put("gameName", indmatch.gameName);
        cv.put("round", indmatch.round);
        cv.put("teamAName", indmatch.teamAName);
        cv.put("teamBName", indmatch.teamBName);

        cv.put("teamAPrefecture", indmatch.teamAPrefecture);
        cv.put("teamBPrefecture", indmatch.teamBPrefecture);
        cv.put("teamAPlayer", indmatch.teamAPlayer);
        cv.put("teamBPlayer", indmatch.teamBPlayer);
        cv.put("teamAScore", indmatch.teamAScore);
        cv.put("teamBScore", indmatch.teamBScore);

        cv.put("result", indmatch.result);
        cv.put("score", indmatch.score);
        cv.put("createdAt", indmatch.createdAt);
        cv.put("updatedAt", indmatch.updatedAt);
        cv.put("tag", indmatch.tag);

        cv.put("fileName", indmatch.fileName);
        cv.put("videoFileName", indmatch.videoFileName);

        cv.put("identifier", indmatch.identifier);
        cv.put("share", indmatch.getShareText());

        cv.put("memo", indmatch.memo);
        cv.put("others1", indmatch.others1);
        cv.put("others2", indmatch.others2);
        
        return cv;
    }

    public int insert (IndividualMatch indmatch) {
        ContentValues cv = this.toContentValues(indmatch);
        return super.insert(cv);
    }

    /**
     * Changes the row whose id equals indmatch.id, so the object must carry the id mapRow read
     * from the table; the base class result is returned as a long.
     */
    public long update (IndividualMatch indmatch) {
        ContentValues cv = this.toContentValues(indmatch);
        return super.updateById(cv, indmatch.id);
    }

    /**
     * createSql's column order defines positions 0 to 23, which mapRow reads, so a column added or
     * moved must be changed in createSql, toContentValues and mapRow together.
     */
    class IndividualMatchSchema implements TableSchema<IndividualMatch> {

        public String createSql () {
            return "CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "ver TEXT, gameName TEXT, round TEXT, teamAName TEXT, teamBName TEXT, " +
                    "teamAPrefecture TEXT, teamBPrefecture TEXT, teamAPlayer TEXT, teamBPlayer TEXT, teamAScore TEXT, teamBScore TEXT, " +
                    "result TEXT, score TEXT, createdAt TEXT, updatedAt TEXT, tag TEXT, fileName TEXT, videoFileName TEXT, " +
                    "identifier TEXT, share TEXT, memo TEXT, others1 TEXT, others2 TEXT);";
        }

        /**
         * Reads by position, so the cursor must return the columns in createSql order. Player
         * names pass through setPlayer, which runs them through TextNormalizer on every read.
         * Share text goes through setShare, so only a stored "true" restores a true flag.
         */
        public IndividualMatch mapRow (Cursor row) {

            IndividualMatch indmatch = new IndividualMatch();

            indmatch.id = row.getInt(0);

            indmatch.version = row.getString(1);
            indmatch.gameName = row.getString(2);
            indmatch.round = row.getString(3);
            indmatch.teamAName = row.getString(4);
            indmatch.teamBName = row.getString(5);

            indmatch.teamAPrefecture = row.getString(6);
            indmatch.teamBPrefecture = row.getString(7);
            indmatch.setPlayer(row.getString(8), BaseMatch.Team.TeamA);
            indmatch.setPlayer(row.getString(9), BaseMatch.Team.TeamB);

            indmatch.setScore(row.getString(10), BaseMatch.Team.TeamA);
            indmatch.setScore(row.getString(11), BaseMatch.Team.TeamB);
            indmatch.result = row.getString(12);
            indmatch.score = row.getString(13);
            indmatch.createdAt = row.getString(14);
            indmatch.updatedAt = row.getString(15);
            indmatch.tag = row.getString(16);

            indmatch.fileName = row.getString(17);
            indmatch.videoFileName = row.getString(18);

            indmatch.identifier = row.getString(19);
            indmatch.setShare(row.getString(20));
            indmatch.memo = row.getString(21);
            indmatch.others1 = row.getString(22);
            indmatch.others2 = row.getString(23);

            return indmatch;
        }

        public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
