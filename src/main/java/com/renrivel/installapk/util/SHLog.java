/*
 * Logs info and error lines under one tag, but only while the public isDebug flag is set, and that
 * flag starts off.
 */
package com.renrivel.installapk.util;

import android.util.Log;

public class SHLog {

    private static final String TAG = "SHLog";

    public static boolean isDebug = false;

    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e(TAG, msg);
        }
    }
}
