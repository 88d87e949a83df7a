/*
 * Keeps integer counters as strings in SettingsStore, one counter per key.
 */
package com.system.cirport;

import android.content.Context;

public class ScoreCounter
{
    public static int getCount(Context context, String key)
    {
        int count = 0;
        // A missing key and a value that is not an integer both read as 0.
        String value = SettingsStore.getSetting(context, key);
        if( value != null )
        {
            try
            {
                count = Integer.parseInt(value);
            }
            catch (NumberFormatException e)
            {
            }
        }
        return count;
    }

    public static void increment(Context context, String key)
    {
        int count = ScoreCounter.getCount(context, key);
        // At Integer.MAX_VALUE the counter restarts, so the stored value becomes 1 rather than
        // overflowing to a negative number.
        if(Integer.MAX_VALUE <= count)
        {
            count = 0;
        }
        count++;

        // putSetting commits synchronously.
        SettingsStore.putSetting(context, key, String.valueOf(count));
    }

    public static void initCounter(Context context, String key)
    {
        int count = ScoreCounter.getCount(context, key);
        String value = SettingsStore.getIndividualNumber(context);
    }

    public static void resetCounter(Context context, String key, int number)
    {
        String value = SettingsStore.getIndividualNumber(context);
    }
}
