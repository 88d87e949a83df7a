/*
 * Reads and writes string settings in the default SharedPreferences, reporting a missing setting
 * as null.
 */
package com.system.cirport;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsStore
{
    public static String getIndividualNumber(Context context)
    {
        // Returns null until INDIVIDUAL_NUMBER has been stored.
        return SettingsStore.getSetting(context, "INDIVIDUAL_NUMBER");
    }

    public static String getSetting(Context context, String settingName) {
        SharedPreferences preferenceProvider = PreferenceManager.getDefaultSharedPreferences(context);
        String defaultValue = "DEFAULT_SETTING";
        // A stored value equal to the sentinel text "DEFAULT_SETTING" is also reported as null,
        // just like a missing key.
        String settingValue = preferenceProvider.getString(settingName, defaultValue);

        if(settingValue.equals(defaultValue))
        {
            //if no setting, return null value
            settingValue = null;
        }

        return settingValue;
    }

    public static boolean putSetting(Context context, String name, String value)
    {
        SharedPreferences preferenceProvider = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferenceProvider.edit();

        //putStringで保存
        editor.putString(name, value);

        // commit writes synchronously and returns whether the write reached disk.
        return editor.commit();
    }
}
