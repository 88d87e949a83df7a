/*
 * Returns a uniformly random entry of the app_tips string array; an empty array makes nextInt
 * throw.
 */
package com.system.cirport;

import android.content.Context;

import java.util.Random;

public class TipProvider
{
    public static String getRandomTip(Context context)
    {
        String[] tips = context.getResources().getStringArray(R.array.app_tips);
        int index = new Random().nextInt(tips.length);
        return tips[index];
    }
}
