/*
 * Process-wide wrapper over the fta_sp preferences file.
 */
package com.jalmenex.www.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 封装, init 一次后单例使用
 */
public class SPUtils {

    private static final String SP_NAME = "fta_sp";
    private static volatile SPUtils sInstance;
    private final SharedPreferences sp;

    private SPUtils(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used; later calls keep the existing instance. getInstance
     * returns null until init has run, so init must come first.
     */
    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new SPUtils(context);
        }
    }

    public static SPUtils getInstance() {
        return sInstance;
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void put(String key, String value) {
        // apply writes to disk in the background. Reads in this process see the value at once, but
        // a crash right after put may lose it.
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long def) {
        return sp.getLong(key, def);
    }
}
