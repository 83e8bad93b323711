/*
 * App version name and device language helpers for reports.
 */
package com.jalmenex.www.utils;

import android.content.Context;

import java.util.Locale;

public class UtilsApp {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // A missing package or any other failure is logged, and the method returns an empty
            // string rather than null.
            LogUtil.e("getVersionName e:" + e);
            return "";
        }
    }

    public static String getLocalLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
