/*
 * Application subclass that keeps process-wide state (the session, team list, remote config and
 * match list) on a static instance set in onCreate. The static helpers all go through getInstance,
 * so calling them before onCreate runs throws NullPointerException. On start it loads the
 * SQLCipher native libraries and, until a preference flag is set, copies every record from
 * ScoreDbHelper into a freshly created ResultDatabase.
 */
package com.system.cirport;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.core.BaseApplication;
import app.kendo.stats.Match2;
import app.kendo.stats.MatchRecord2;
import app.kendo.stats.ResultDatabase;
import app.kendo.stats.ScoreDbHelper;
import app.model.RemoteConfig;
import app.model.Team;
import app.model.UserAccount;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class CirportApplication extends BaseApplication
{
    public boolean initialized = false;
    public List<Team> devices = new ArrayList<>();
    public UserAccount session;
    public RemoteConfig dataManager;
    public List<Match2> items = new ArrayList<>();

    private static CirportApplication instance;

    public static CirportApplication getInstance(){
        return instance;
    }

    /**
     * Having a current team in devices makes the result false regardless of the session. Otherwise
     * it follows the session's subscription, and it is false when there is no session.
     */
    public static boolean isSessionValid(){
        if(Team.hasCurrentTeam(getInstance().devices))
            return false;
        else
        if(getInstance().session != null)
            return getInstance().session.hasActiveSubscription();
        else
            return false;
    }

    public static boolean isWithinRange(double upperLimit) {
        // Returns false rather than failing when no remote config is loaded.
        if(getInstance().dataManager == null) return false;
        return getInstance().dataManager.isWithinMaxDuration(upperLimit);
    }

    public static void setSession(UserAccount session) {
        getInstance().session = session;
    }

    public void onCreate(){
        super.onCreate();
        instance = this;
        // The native libraries must load before any SQLCipher database is opened, so this call
        // precedes the migration.
        SQLiteDatabase.loadLibs(this);

        if(!this.isDbUpdated())
        {
            this.migrateDatabase();
        }

        this.isDbUpdated();
    }

    private boolean migrateDatabase()
    {
        if(this.isDbUpdated())
            return true;

        ScoreDbHelper scoreDbHelper = new ScoreDbHelper(this);
        ArrayList<MatchRecord2> records = scoreDbHelper.selectByQuery(scoreDbHelper.selectAscSql());

        // With no old records there is nothing to copy, so the flag is set straight away.
        if(records.size() == 0)
        {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preference.edit();
            editor.putBoolean("Version31DBUpdated", true);
            editor.commit();
            return true;
        }

        String databaseName = ResultDatabase.getDatabaseFileName();
        File path = this.getDatabasePath(databaseName);
        // Any existing result database file is deleted first, so the copy starts from an empty
        // database.
        if(path.exists())
            path.delete();

        ResultDatabase resultDatabase = new ResultDatabase(this);

        boolean result = resultDatabase.insertAll(records);
        if(!result)
            return false;

        // Success requires the last inserted id to equal the record count, e.g. 40 records must
        // end at id 40. On a mismatch or a failed insert the flag stays false, and the migration
        // reruns on the next start.
        result = (resultDatabase.lastId() == records.size());

        if(result)
        {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preference.edit();
            editor.putBoolean("Version31DBUpdated", true);
            editor.commit();
        }

        return result;
    }

    public boolean isDbUpdated()
    {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        return preference.getBoolean("Version31DBUpdated", false);
    }

    public void clearItems(){
        this.items.clear();
    }
    public void clearDevices(){
        this.devices.clear();
    }

    public void setItems( List<Match2> matches ){
        // A copy is stored, so later changes to the caller's list do not affect items.
        this.items = new ArrayList<>( matches );
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
