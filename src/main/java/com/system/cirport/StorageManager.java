/*
 * Checks free space on primary external storage by converting StatFs block counts to kilobytes.
 */
package com.system.cirport;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

public class StorageManager
{
    public static boolean hasEnoughSpace(long lowerBound){
        boolean result = false;
        File extStorage = Environment.getExternalStorageDirectory();
        long available = getAvailableKb(extStorage);

        Log.i("StrageManager", "available : " + available + " limit : " + lowerBound);

        // lowerBound is in KB, and an amount equal to it counts as enough.
        if(available < lowerBound){
            result = false;
        }else{
            result = true;
        }

        return result;
    }

    public static long getAvailableKb(File file) {
        long result = 0;

        try {
            StatFs stat = new StatFs(file.getAbsolutePath());

            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // For example, 4096-byte blocks × 1000 free blocks = 4,096,000 bytes, and / 1024 =
            // 4000 KB; the product is computed in long.
            result = blockSize * availableBlocks / 1024;

        } catch (IllegalArgumentException e) {
            // An unreadable path reports 0 KB, which fails any positive lowerBound.
            result = 0;
            Log.i("StrageManager", "can't get size.");
        }

        return result;
    }

}
