/*
 * Android log wrapper under the JalmeNex tag, gated by one process-wide flag.
 */
package com.jalmenex.www.utils;

import android.util.Log;

/**
 * 日志: d/i 只在调试模式输出, e 总是输出
 */
public class LogUtil {

    private static final String TAG = "JalmeNex";
    /**
     * Starts off, so d and i lines are dropped until setDebug(true) is called.
     */
    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (debug) {
            Log.i(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
