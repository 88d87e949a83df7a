/*
 * Stores preset teams in a one-table SQLite file and offers insert, update and read-all operations
 * on it. A team's player names and player ids are lists in TorneZa but single text columns here.
 * insertTorneZaData and updateTorneZaData turn each list into one string with
 * StringUtils.joinObjects and a comma separator, and readTorneZa parses them back with
 * StringUtils.splitCommaList and splitIntegers. The constructor makes sure the file exists, and
 * each operation opens the file by path, runs a transaction and closes the connection.
 */
package app.torneza;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.system.cirport.StringUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 事前登録チームに関するデータベースの操作を扱う
 */
public class TorneZaDbHelper extends SQLiteOpenHelper {
    protected static String dbName = "starx_preset_team.db";
    private static String dbPath = "";
    private static String tableName = "TorneZa";

    SQLiteDatabase database;

    private static String selectByIdSql = "select * from " + tableName + " where id = ?;";

    public TorneZaDbHelper( Context context ) {
        super( context, dbName, null, 1 );
        dbPath = context.getDatabasePath( dbName ).toString();
        createIfMissing();
    }

    /**
     * The column order fixes readTorneZa's indexes: _id 0, teamName 1, playerName 2, playerID 3,
     * others1 4, others2 5. playerName and playerID each hold a whole list as one string.
     */
    private String createTableSql(){
        return "CREATE TABLE IF NOT EXISTS " + tableName + "( " +
                "_id\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "teamName\t\tTEXT, " +
                "playerName\t\tTEXT, " +
                "playerID\t\tTEXT, " +
                "others1\t\tTEXT, " +
                "others2\t\t\tTEXT" +
                ");";
    }

    private String insertSql(){
        return "insert into " + tableName + "( " +
                "teamName, playerName, playerID, others1, " +
                "others2" +
                ") values (" +
                "?, ?, ?, ?, ?" +
                ");";
    }

    private String selectAllSql(){
        return "select * from " + tableName + " order by _id asc;";
    }

    /**
     * Names and ids are parsed separately, so the two lists have the same length only if the
     * stored strings split into the same number of parts.
     */
    private TorneZa readTorneZa( Cursor cursor){
        TorneZa team = new TorneZa();
        team.id = cursor.getInt(0);
        team.teamName = cursor.getString( 1 );
        ArrayList<String> tmpPlayerNames = StringUtils.splitCommaList( cursor.getString( 2 ));
        // Copies into a new ArrayList, so the team does not share the list object that StringUtils
        // returned.
        team.playerNames = new ArrayList<String>( tmpPlayerNames );
        ArrayList<Integer> tmpPlayerIds = StringUtils.splitIntegers( cursor.getString( 3 ));
        team.playerIds = new ArrayList<Integer>( tmpPlayerIds );
        team.extra1 = cursor.getString( 4 );
        team.extra2 = cursor.getString( 5 );

        return team;
    }

    /**
     * Needed because every operation opens the file with OPEN_READWRITE alone, which fails when
     * the file does not exist.
     */
    public void createIfMissing(){
        File f = new File( dbPath );
        if( !f.exists()){
            // If not exists, call getWritableDatabase(). onCreate() will be called.
            getWritableDatabase();
        }
    }

    /**
     * Returns the new _id, -1 if executeInsert reports failure, or 0 when an exception is caught.
     * bindString rejects null, so all five strings must be non-null.
     */
    public int insertTorneZa( String teamName,
                                 String playerName,
                                 String playerID,
                                 String others1,
                                 String others2 ){
        database = SQLiteDatabase.openDatabase( dbPath, null, SQLiteDatabase.OPEN_READWRITE );
        database.beginTransaction();

        long rowId = 0;

        try {
            SQLiteStatement stmt = database.compileStatement( insertSql() );
            stmt.bindString( 1, teamName );
            stmt.bindString( 2, playerName );
            stmt.bindString( 3, playerID );
            stmt.bindString( 4, others1 );
            stmt.bindString( 5, others2 );

            rowId = stmt.executeInsert();

            database.setTransactionSuccessful();
        } catch( SQLException e ) {
            Log.i( "TorneZaDBHelper", "insert: SQLException error" );
        } catch( IllegalStateException e ){
            Log.i( "TorneZaDBHelper", "insert: Transaction error" );
        } finally {
            database.endTransaction();
        }

        database.close();

        return (int)rowId;
    }

    /**
     * The row id that insertTorneZa returns is not passed back, so team.id keeps its prior value;
     * teams reloaded through getAllPresetTeams carry the assigned ids.
     */
    public void insertTorneZaData( TorneZa team ){
        String tmpPlayerName = StringUtils.joinObjects( team.playerNames, "," );
        String tmpPlayerId = StringUtils.joinObjects( team.playerIds, "," );
        insertTorneZa( team.teamName, tmpPlayerName, tmpPlayerId, team.extra1, team.extra2 );
    }

    /**
     * Returns all teams in ascending _id order. An empty table gives an empty list, and after a
     * caught exception the teams read so far are still returned.
     */
    public ArrayList<TorneZa> getAllPresetTeams(){
        ArrayList<TorneZa> teams = new ArrayList<TorneZa>();

        try {
            database = SQLiteDatabase.openDatabase( dbPath, null, SQLiteDatabase.OPEN_READWRITE );
            database.beginTransaction();

            Cursor cursor = database.rawQuery( selectAllSql(), null );
            boolean hasRow = cursor.moveToFirst();
            while ( hasRow ){
                TorneZa team = readTorneZa( cursor );
                teams.add( team );

                hasRow = cursor.moveToNext();
            }
            cursor.close();
        } catch( SQLException e ) {
            Log.i( "TorneZaDBHelper", "selectAll : SQLException error" + e );
        } catch( IllegalStateException e ){
            Log.i( "TorneZaDBHelper", "selectAll : Transaction error" + e );
        } finally {
            database.endTransaction();
        }

        database.close();

        return teams;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL( createTableSql() );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the number of rows changed: 1 when a row has this _id, 0 when none does, and -1
     * after a caught exception.
     */
    public int updateTorneZa( int id, String teamName, String playerName, String playerID,
                                 String others1, String others2 ){
        ContentValues contentValues;
        String idStr = Integer.toString( id );
        int result;

        try {
            database = SQLiteDatabase.openDatabase( dbPath, null, SQLiteDatabase.OPEN_READWRITE );
            database.beginTransaction();

            contentValues = new ContentValues();

            contentValues.put("teamName", teamName);
            contentValues.put("playerName", playerName);
            contentValues.put("playerID", playerID);
            contentValues.put("others1", others1);
            contentValues.put("others2", others2);

            result = database.update(tableName, contentValues, "_id = ?", new String[]{idStr});
            database.setTransactionSuccessful();
        } catch( SQLException e ){
            Log.i( "TorneZaDBHelper", "update : SQLException error" + e );
            return -1;
        } catch(IllegalStateException e){
            Log.i( "TorneZaDBHelper", "update : Transaction error" + e );
            return -1;
        } finally {
            // Closing here, and not after the block, means the connection is also closed on the
            // early returns from the catch blocks.
            database.endTransaction();
            database.close();
        }

        return result;
    }

    /**
     * Flattens both lists the same way insertTorneZaData does, so an updated row reads back
     * through readTorneZa like an inserted one; team.id selects the row.
     */
    public int updateTorneZaData( TorneZa team ){
        String tmpPlayerName = StringUtils.joinObjects( team.playerNames, "," );
        String tmpPlayerId = StringUtils.joinObjects( team.playerIds, "," );
        
        return updateTorneZa( team.id, team.teamName, tmpPlayerName, tmpPlayerId, team.extra1, team.extra2 );
    }

}
