/*
 * Checks whether external storage is mounted and gives the path of a data folder on it.
 */
package com.solrotra.sdk.library.utils;

import android.os.Environment;

import java.io.File;

public final class SDCardUtils {

    private SDCardUtils() {
    }

    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The shared data folder on the external storage, ending with a separator; null when no
     * external storage is mounted.
     */
    public static String getDataPath() {
        if (!isSDCardEnable()) {
            return null;
        }
        // The result is the external storage root followed by /data/, with the trailing separator,
        // ready to have a file name added.
        return Environment.getExternalStorageDirectory().getPath() + File.separator + "data" + File.separator;
    }
}
