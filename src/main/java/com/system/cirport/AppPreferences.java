/*
 * Static accessors over the app's default SharedPreferences for upload flags, the chosen cloud
 * team id, an analytics count, the data source choice and a per-install device id. Every write
 * goes through an Editor with apply, which updates memory at once and saves to disk in the
 * background, so reads right after a write see the new value. getDataSource combines the stored
 * choice with the signed-in user and the session held by CirportApplication.
 */
package com.system.cirport;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import app.model.FireUtil;
import app.model.Team;
import app.model.UserAccount;

import java.util.UUID;

public class AppPreferences
{

    /////////
    // Static
    /////////
    public static boolean getBooleanPref(Context context, String key, boolean defValue)
    {
        // Returns defValue when the key is absent; a non-boolean value stored under the key throws
        // ClassCastException.
        return getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static boolean isTeamUploaded(Context context) {
        // Both upload flags read false until the matching setter has stored true.
        return getBooleanPref(context, "uploadedTeamResults_v2", false);
    }

    public static boolean isIndividualUploaded(Context context)
    {
        return getBooleanPref(context, "uploadedIndividualResults_v2", false);
    }

    public static void putBoolean(Context context, String key, boolean value)
    {
        Editor editor = getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putString(Context context, String key, String value)
    {
        Editor editor = getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    private static SharedPreferences getDefaultSharedPreferences(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getStringPref(Context context, String key, String defValue)
    {
        return getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static void setTeamUploaded(Context context, boolean value) {
        putBoolean(context, "uploadedTeamResults_v2", value);
    }

    public static void setIndividualUploaded(Context context, boolean value)
    {
        putBoolean(context, "uploadedIndividualResults_v2", value);

    }

    /////////////
    // cloud team
    /////////////

    private static String CLOUD_TEAM_PREF_KEY = "cloud_team2";
    public static Editor getEditor(Context context) {
        return getDefaultSharedPreferences(context).edit();
    }

    public static void setCloudTeam(Context context, String teamId){
        Editor editor = AppPreferences.getEditor(context);
        editor.putString(CLOUD_TEAM_PREF_KEY, teamId);
        editor.apply();
    }

    public static void setCloudTeamItem(Context context, Team team)
    {
        // Stores only team.value; a null team throws NullPointerException.
        setCloudTeam(context, team.value);
    }

    public static String getCloudTeam(Context context){
        SharedPreferences preference = getDefaultSharedPreferences(context);
        // Returns null when no team was ever stored.
        return preference.getString(CLOUD_TEAM_PREF_KEY, null);
    }

    public static void setAnalyticsDataNum(Context context, int num){
        Editor editor = AppPreferences.getEditor(context);
        editor.putInt("analytics_data_num", num);
        editor.apply();
    }

    /**
     * defaultValue is returned until setAnalyticsDataNum has run.
     */
    public static int getAnalyticsDataNum(Context context, int defaultValue){
        SharedPreferences preference = getDefaultSharedPreferences(context);
        return preference.getInt("analytics_data_num", defaultValue);
    }

    ////////////
    // Data Source
    ////////////
    private static String DATA_SOURCE_KEY = "data_source";
    /**
     * Stored as the enum's toString, which getDataSource compares back against
     * DataSource.cloud.toString().
     */
    public static void setDataSource(Context context, DataSource value){
        AppPreferences.putString(context, DATA_SOURCE_KEY, value.toString());
    }

    public static DataSource getDataSource(Context context){
        // The stored choice is honoured only when there is a current user id and a session, and
        // that session has an active subscription or team members. Otherwise, or when the stored
        // value is not cloud, the result is device.
        String deviceUserId = FireUtil.getCurrentUserId();
        if(deviceUserId == null){
            return DataSource.device;
        }else{
            if(CirportApplication.getInstance().session != null){
                UserAccount userAccount = CirportApplication.getInstance().session;
                if(userAccount.hasActiveSubscription() || userAccount.hasTeamMembers())
                {
                    String result = AppPreferences.getStringPref(context, DATA_SOURCE_KEY, DataSource.device.toString());
                    if(result.equals(DataSource.cloud.toString()))
                        return DataSource.cloud;
                }
            }

            return DataSource.device;
        }
    }

    public static String getOrCreateDeviceId(Context context) {
        SharedPreferences preferences = getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();

        String key = "KEY_DEVICE_ID";
        // The id is created lazily on the first call and returned unchanged on later calls, since
        // it is read back from the same key.
        String deviceId = preferences.getString(key, "");

        //If device id is empty, create uuid and store it as device id.
        if(deviceId.equals(""))
        {
            // Creates a random type-4 UUID string; apply writes it asynchronously.
            deviceId = UUID.randomUUID().toString();
            edit.putString(key, deviceId);
            edit.apply();
        }

        return deviceId;
    }
}
