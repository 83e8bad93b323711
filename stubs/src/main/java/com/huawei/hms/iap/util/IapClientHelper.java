package com.huawei.hms.iap.util;

import android.content.Intent;

/**
 * Stand-in: helpers that read the answer intent of an HMS IAP screen.
 */
public class IapClientHelper {

    /** The screen's return code; -1 when the intent carries none. */
    public static int parseRespCodeFromIntent(Intent data) {
        return data == null ? -1 : data.getIntExtra("returnCode", -1);
    }

    /** The carrier id the sign-in screen returns, or null. */
    public static String parseCarrierIdFromIntent(Intent data) {
        return data == null ? null : data.getStringExtra("carrierId");
    }
}
