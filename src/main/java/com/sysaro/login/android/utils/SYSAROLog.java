/*
 * Debug log for the login SDK under the FTLoginSDK tag; lines are dropped until setDebug(true) is
 * called.
 */
package com.sysaro.login.android.utils;

import android.util.Log;

public class SYSAROLog {
    private static final String TAG = "FTLoginSDK";
    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
