/*
 * Wraps android.util.Log behind one static debug flag, true by default, that gates all output.
 * Most overloads only write to logcat and swallow any exception. e(String) and sendMessageReceiver
 * also copy the message, with a timestamp prefix, to three places: a LOG_TEXT_ACTION broadcast
 * carrying the text in LOG_TEXT_EXTRA, the log file through FileController, and a Unity object
 * through Unity2Android. Both methods need WELVIMEX.activity to be set.
 */
package com.welvimex.www.utils;

import android.content.Intent;
import android.util.Log;

import com.welvimex.www.WELVIMEX;

import java.util.List;
import java.util.Map;

public class LogUtil {

    /**
     * Receivers must match this action string to get the copied log text; the field is public and
     * not final, so changing it changes what both senders broadcast.
     */
    public static String LOG_TEXT_ACTION = "LOG_TEXT_ACTION";

    public static String LOG_TEXT_EXTRA = "LOG_TEXT_EXTRA";

    /**
     * Default tag for the overloads without a tag argument and for print.
     */
    public static String TAG = "WELVIMEX";

    private static boolean debug = true;

    /**
     * Besides writing to logcat, this copies the message to a LOG_TEXT_ACTION broadcast, the log
     * file and Unity. That copy only happens when WELVIMEX.activity is set.
     */
    public static void e(String msg) {

        // Checked first, so with debug off nothing reaches logcat, the broadcast, the file or
        // Unity.
        if (!isDebug()) return;

        try {
            Log.e(TAG, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (WELVIMEX.activity == null) return;


        try {
            String timeMillis = System.currentTimeMillis() + "";
            String text = "\u65F6\u95F4\u6233: " + timeMillis + "\n\n" + msg;

            Intent intent = new Intent(LOG_TEXT_ACTION);
            intent.putExtra(LOG_TEXT_EXTRA, text);

            // The broadcast, the file write and the Unity call share one try, so an exception in
            // one skips the ones after it.
            WELVIMEX.activity.sendBroadcast(intent);

            //写入到log中
            FileController.getFileControl().writeToLogFile(text);

            //通知到Unity
            Unity2Android.callUnity("WELVIMEX", "UnityPrint", text + "\n\n" + "-----------------------------------------------------------------------------" + "\n");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only to logcat; a null throwable makes getMessage throw, and the catch swallows it.
     */
    public static void e(Throwable throwable) {
        if (!isDebug()) return;

        try {
            String message = throwable.getMessage();

            Log.e(TAG, message, throwable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void e(String msg, Throwable throwable) {
        if (!isDebug()) return;

        try {
            Log.e(TAG, msg, throwable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void e(String tag, String msg) {
        if (!isDebug()) return;

        try {
            Log.e(tag, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void i(String msg) {
        if (!isDebug()) return;

        try {
            Log.i(TAG, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void i(String tag, String msg) {
        if (!isDebug()) return;

        try {
            Log.i(tag, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void d(String msg) {
        if (!isDebug()) return;

        try {
            Log.d(TAG, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void d(String tag, String msg) {
        if (!isDebug()) return;

        try {
            Log.d(tag, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void v(String msg) {
        if (!isDebug()) return;

        try {
            Log.v(TAG, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void v(String tag, String msg) {
        if (!isDebug()) return;

        try {
            Log.v(tag, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void print(String notice) {
        try {
            if (debug) {

                // Messages from any thread whose id is not 2 get a "[TName=...,TId=...]" line in
                // front and a trailing newline; those from thread id 2 go out unchanged, all at
                // verbose level.
                if (Thread.currentThread().getId() != 2) {
                    String info = "[" + "TName=" + Thread.currentThread().getName() + ",TId=" + Thread.currentThread().getId() + "]\n";
                    notice = info + notice + "\n";
                    Log.v(TAG, notice);
                } else {
                    Log.v(TAG, notice);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * Turns output on or off for every method at once, since they all read this static field.
     */
    public static void setDebug(boolean debug) {
        LogUtil.debug = debug;
    }

    /**
     * Each entry goes through its own print call between two star lines; string concatenation
     * prints a null value as "null".
     */
    public static void logMap(Map<String, Object> params) {
        if (params == null) return;
        print("***************************************************");
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            print(entry.getKey() + " = " + entry.getValue() + "\n");
        }
        print("***************************************************");
    }

    public static void logMapList(Map<String, List<String>> params) {
        if (params == null) return;
        print("***************************************************");
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            print(entry.getKey() + " = " + entry.getValue() + "\n");
        }
        print("***************************************************");
    }

    public static void sendMessageReceiver(String msg) {
        // Unlike e(String), this checks the activity before the debug flag and sends the message
        // to logcat at verbose level through print rather than as an error.
        if (WELVIMEX.activity == null) return;

        if (!isDebug()) return;

        try {
            print(msg);

            String timeMillis = System.currentTimeMillis() + "";
            String text = "\u65F6\u95F4\u6233: " + timeMillis + "\n\n" + msg;

            Intent intent = new Intent(LOG_TEXT_ACTION);
            intent.putExtra(LOG_TEXT_EXTRA, text);

            WELVIMEX.activity.sendBroadcast(intent);

            //写入到log中
            FileController.getFileControl().writeToLogFile(text);

            //通知到Unity
            Unity2Android.callUnity("WELVIMEX", "UnityPrint", text + "\n\n" + "-----------------------------------------------------------------------------" + "\n");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
