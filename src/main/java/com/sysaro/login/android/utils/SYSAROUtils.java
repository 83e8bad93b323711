/*
 * Reads device facts from Build, Locale, system properties and system services. Only the network
 * and carrier lookups need the context, and they turn a missing service or network into an empty
 * string.
 */
package com.sysaro.login.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * 设备信息: the device fields of the auth request. The context may be null before init; its
 * fields are then empty.
 */
public class SYSAROUtils {

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getUserAgent() {
        // Returns null, not an empty string, when the http.agent property is unset.
        return System.getProperty("http.agent");
    }

    public static String getNetwork(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // With no active network the result is empty; otherwise it is the connection's type
            // name.
            return info == null ? "" : info.getTypeName();
        } catch (SecurityException e) {
            // 应用没有 ACCESS_NETWORK_STATE 权限
            return "";
        }
    }

    public static String getCarrierName(Context context) {
        if (context == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns an empty string only when the telephony service is missing; otherwise it returns
        // whatever operator name the service reports.
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguage() {
        // Language code only, without the country.
        return Locale.getDefault().getLanguage();
    }
}
