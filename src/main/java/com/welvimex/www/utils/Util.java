/*
 * Static device and app helpers: ad and app set ids, locale, screen size class, signing key hash,
 * version name and an integer check. Only the id lookup is asynchronous. It runs on a new thread
 * per call, and its callback is invoked on that worker thread, so a caller that touches UI must
 * switch threads itself.
 */
package com.welvimex.www.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.util.Base64;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.Tasks;

import java.security.MessageDigest;
import java.util.Locale;

public class Util {

    public interface GetGoogleAdidAndSetIdCallBack {
        void onResult(String gaid, String setId, int isEnableLimitAdTracking);
    }

    /**
     * 在子线程获取Google广告id和app set id（两者都不能在主线程获取），取不到的为null
     */
    public static void getGoogleAdIdAndSetId(final Context context, final GetGoogleAdidAndSetIdCallBack callBack) {
        // A null context or callback returns at once, and the callback is never called.
        if (context == null || callBack == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String gaid = null;
                String setId = null;
                int limit = 0;
                // Each lookup has its own try, so one failing does not stop the other. limit stays
                // 0 when the ad id lookup fails.
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    gaid = info.getId();
                    limit = info.isLimitAdTrackingEnabled() ? 1 : 0;
                } catch (Throwable e) {
                    LogUtil.i("get adid failed: " + e);
                }
                try {
                    // Tasks.await blocks this worker thread until the app set task completes. It
                    // must not run on the main thread.
                    AppSetIdInfo setIdInfo = Tasks.await(AppSet.getClient(context).getAppSetIdInfo());
                    setId = setIdInfo.getId();
                } catch (Throwable e) {
                    LogUtil.i("get app set id failed: " + e);
                }
                // Called exactly once per started thread, with null for each id that failed.
                callBack.onResult(gaid, setId, limit);
            }
        }).start();
    }

    public static String getLocalLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getLocalCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * True for large and extra-large screens, because XLARGE has a higher value than LARGE within
     * the size mask.
     */
    public static boolean isPad1(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 签名证书的SHA摘要（Base64），取不到时为""
     */
    public static String getKeyHash(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null && signatures.length > 0) {
                // Only the first signature is hashed. "SHA" selects SHA-1, and NO_WRAP keeps the
                // Base64 output on a single line.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signatures[0].toByteArray());
                return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getVersionName(Context context) {
        try {
            // A lookup error gives "", but versionName itself may be null if the package sets
            // none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isInteger(String str) {
        try {
            // Accepts only values in int range with an optional sign, so "2147483648", "" and null
            // all return false.
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
