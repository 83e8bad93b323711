/*
 * Reports the active network as a short label, using the NetworkInfo API.
 */
package com.welvimex.www.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetStateUtil {

    /**
     * 当前网络类型："wifi"、移动网络的子类型名（如 "LTE"）、无网络为"none"，取不到为"unknown"
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            // Any connected network that is not wifi takes this branch, including non-mobile
            // types. With no subtype name it returns "mobile".
            return info.getSubtypeName() == null || info.getSubtypeName().isEmpty() ? "mobile" : info.getSubtypeName();
        } catch (Exception e) {
            return "unknown";
        }
    }
}
