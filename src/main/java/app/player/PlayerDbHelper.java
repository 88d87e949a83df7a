/*
 * Stores player records in a single SQLite table in a database file of their own, and offers
 * insert, update, delete and read-all operations on that table. The constructor records the file
 * path and makes sure the file and table exist through the SQLiteOpenHelper onCreate path. Each
 * later operation does not use the helper's managed connection: it opens the file by path, runs
 * inside a transaction and closes the connection again. The shared database field holds whichever
 * connection is current. readPlayer turns one cursor row into a PlayerData, and updatePlayerData
 * unpacks a PlayerData into updatePlayer.
 */
package app.player;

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

/**
 * 選手データに関するデータベースの操作を扱う
 */
public class PlayerDbHelper extends SQLiteOpenHelper {
    protected static String dbName = "starx_player.db";
    /**
     * Static, so every instance shares it and each constructor call sets it again; all operations
     * open the file through it.
     */
    private static String dbPath = "";
    private static String tableName = "Player";

    /**
     * Each operation reassigns this to the connection it opens; it is not the connection that
     * SQLiteOpenHelper manages.
     */
    SQLiteDatabase database;

    private static String selectByIdSql = "select * from " + tableName + " where id = ?;";

    public PlayerDbHelper( Context context ) {
        super( context, dbName, null, 1 );
        dbPath = context.getDatabasePath( dbName ).toString();
        createIfMissing();
    }

    /**
     * The column order here fixes the indexes that readPlayer uses with select *: _id is 0,
     * playerName is 1, and so on through others2 at 9.
     */
    private String createTableSql(){
        return "CREATE TABLE IF NOT EXISTS " + tableName + "( " +
                "_id\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "playerName\t\tTEXT, " +
                "teamName\t\t\tTEXT, " +
                "gender\t\tTEXT, " +
                "birthday\t\tTEXT, " +
                "dominantHand\t\tTEXT, " +
                "height\t\t\tREAL, " +
                "weight\t\t\tREAL, " +
                "others1\t\tTEXT, " +
                "others2\t\t\tTEXT" +
                ");";
    }

    /**
     * Placeholder positions 1 to 9 follow this column list and match the bind indexes in
     * insertPlayer; _id is left out so that AUTOINCREMENT assigns it.
     */
    private String insertSql(){
        return "insert into " + tableName + "( " +
                "playerName, teamName, gender, birthday, dominantHand, height, weight, others1, " +
                "others2" +
                ") values (" +
                "?, ?, ?, ?, ?, ?, ?, ?, ?" +
                ");";
    }

    private String selectAllSql(){
        return "select * from " + tableName + " order by _id asc;";
    }

    /**
     * Expects the cursor to sit on a row, and relies on the column order in createTableSql, so
     * adding or reordering columns there shifts every index below.
     */
    private PlayerData readPlayer( Cursor cursor){
        PlayerData player = new PlayerData();
        player.id = cursor.getInt(0);
        player.playerName = cursor.getString( 1 );
        player.teamName = cursor.getString( 2 );
        player.gender = cursor.getString( 3 );
        player.birthday = cursor.getString( 4 );
        player.dominantHand = cursor.getString( 5 );
        // height and weight are REAL columns; getFloat narrows them to float, matching the float
        // values that insertPlayer and updatePlayer write.
        player.height = cursor.getFloat( 6 );
        player.weight = cursor.getFloat( 7 );
        player.others1 = cursor.getString( 8 );
        player.others2 = cursor.getString( 9 );

        return player;
    }

    /**
     * The other operations open the file with OPEN_READWRITE alone, which does not create a
     * missing file, so the file has to exist before any of them runs.
     */
    public void createIfMissing(){
        File f = new File( dbPath );
        if( !f.exists()){
            // If not exists, call getWritableDatabase(). onCreate() will be called.
            getWritableDatabase();
        }
    }

    public void deletePlayer( int id ){
        String where;

        try {
            // openDatabase is static, so this call works even while the field is still null. Each
            // operation replaces the field with a new connection and closes it at the end.
            database = database.openDatabase( dbPath, null, SQLiteDatabase.OPEN_READWRITE );
            database.beginTransaction();

            where = "_id = " + id;

            database.delete(tableName, where, null);
            database.setTransactionSuccessful();
        } catch( SQLException e ) {
            Log.i( "PlayerDBHelper", "delete : SQLException error " + e );
        } catch( IllegalStateException e ){
            Log.i( "PlayerDBHelper", "delete : Transaction error " + e );
        } finally {
            // This runs after success and after a logged exception alike; if
            // setTransactionSuccessful was not reached, the delete is rolled back.
            database.endTransaction();
        }

        database.close();
    }

    public int insertPlayer( String playerName, String teamName, String gender, String birthday,
                             String dominantHand, float height, float weight, String others1,
                             String others2 ){
        database = database.openDatabase( dbPath, null, SQLiteDatabase.OPEN_READWRITE );
        database.beginTransaction();

        long rowId = 0;

        try {
            // Every text argument goes through bindString, which rejects null, so callers must
            // pass non-null strings for all seven text columns.
            SQLiteStatement stmt = database.compileStatement( insertSql() );
            stmt.bindString( 1, playerName );
            stmt.bindString( 2, teamName );
            stmt.bindString( 3, gender );
            stmt.bindString( 4, birthday );
            stmt.bindString( 5, dominantHand );
            stmt.bindDouble( 6, height );
            stmt.bindDouble( 7, weight );
            stmt.bindString( 8, others1 );
            stmt.bindString( 9, others2 );

            // executeInsert returns the new _id, or -1 on failure; rowId stays 0 if an exception
            // is caught before this line. The result is then narrowed to int, so a new row with
            // _id 12 returns 12.
            rowId = stmt.executeInsert();

            database.setTransactionSuccessful();
        } catch( SQLException e ) {
            Log.i( "PlayerDBHelper", "insert: SQLException error" );
        } catch( IllegalStateException e ){
            Log.i( "PlayerDBHelper", "insert: Transaction error" );
        } finally {
            database.endTransaction();
        }

        database.close();

        return (int)rowId;
    }

    /**
     * Returns every row in ascending _id order. An empty table gives an empty list, and after a
     * caught exception the players read so far are still returned.
     */
    public ArrayList<PlayerData> getAllPlayers(){
        ArrayList<PlayerData> players = new ArrayList<PlayerData>();

        try {
            database = database.openDatabase( dbPath, null, SQLiteDatabase.OPEN_READWRITE );
            // The transaction is never marked successful, so endTransaction rolls it back; only a
            // select runs inside it, so there is nothing to undo.
            database.beginTransaction();

            Cursor cursor = database.rawQuery( selectAllSql(), null );
            // hasRow is true while the cursor sits on a row, so the loop stops after the last row.
            boolean hasRow = cursor.moveToFirst();
            while ( hasRow ){
                PlayerData player = readPlayer( cursor );
                players.add( player );

                hasRow = cursor.moveToNext();
            }
            cursor.close();
        } catch( SQLException e ) {
            Log.i( "PlayerDBHelper", "selectAll : SQLException error" + e );
        } catch( IllegalStateException e ){
            Log.i( "PlayerDBHelper", "selectAll : Transaction error" + e );
        } finally {
            database.endTransaction();
        }

        database.close();

        return players;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when it creates the file, which here happens through
        // getWritableDatabase in createIfMissing.
        db.execSQL( createTableSql() );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Overwrites all nine data columns of the row whose _id equals id; if no row has that id,
     * nothing changes. ContentValues accepts nulls, unlike the binds in insertPlayer, so null
     * fields are stored as NULL.
     */
    public void updatePlayer( int id, String playerName, String teamName, String gender, String birthday,
                              String dominantHand, float height, float weight, String others1,
                              String others2 ){
        ContentValues contentValues;
        String idStr = Integer.toString( id );

        try {
            database = database.openDatabase( dbPath, null, SQLiteDatabase.OPEN_READWRITE );
            database.beginTransaction();

            contentValues = new ContentValues();

            contentValues.put("playerName", playerName);
            contentValues.put("teamName", teamName);
            contentValues.put("gender", gender);
            contentValues.put("birthday", birthday);
            contentValues.put("dominantHand", dominantHand);
            contentValues.put("height", height);
            contentValues.put("weight", weight);
            contentValues.put("others1", others1);
            contentValues.put("others2", others2);

            // The id is passed as a bound argument, so id 5 becomes the string "5" and is compared
            // through "_id = ?".
            database.update(tableName, contentValues, "_id = ?", new String[]{idStr});
            database.setTransactionSuccessful();
        } catch( SQLException e ){
            Log.i( "PlayerDBHelper", "update : SQLException error" + e );
            // Returning here still runs the finally block, which ends the transaction without
            // committing it.
            return;
        } catch(IllegalStateException e){
            Log.i( "PlayerDBHelper", "update : Transaction error" + e );
            return;
        } finally {
            database.endTransaction();
        }

        database.close();
    }

    /**
     * Passes each field of player on, with player.id choosing the row.
     */
    public void updatePlayerData( PlayerData player ){
        updatePlayer( player.id, player.playerName, player.teamName, player.gender, player.birthday,
                player.dominantHand, player.height, player.weight, player.others1, player.others2 );
    }
}
