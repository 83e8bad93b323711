/*
 * Holds the app credentials, version and Facebook settings in static fields that the request beans
 * read when they serialise. load fills them from the bundled JSON asset and the package version,
 * and the debug setters can replace the ID and secret afterwards.
 */
package com.sysaro.login.android.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;

import com.sysaro.login.android.utils.SYSAROLog;

import java.io.InputStream;

import org.json.JSONObject;

public class FTLoginConfig {

    public static  String APP_ID = "";
    public static  String APP_SECRET = "";
    public static  String APP_VERSION = "";

    public static boolean FACEBOOK_ENABLE = false;
    public static String FACEBOOK_APP_ID = "";

    public static void load(Context context) {
        // 读取配置信息
        String configFile = "FTLoginConfiguration.json";
        AssetManager am = context.getResources().getAssets();

        // On any failure, the fields not yet assigned keep their earlier values. If Facebook is
        // missing, optString yields an empty string and parsing it throws, so AppID and AppSecret
        // are set but the Facebook fields stay false and empty.
        try (InputStream is = am.open(configFile)) {
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            String strJson = new String(buffer);
            JSONObject json = new JSONObject(strJson);

            APP_ID = json.optString("AppID");
            APP_SECRET = json.optString("AppSecret");

            SYSAROLog.setDebug(json.optBoolean("PrintLog"));

            // optString returns the nested object as JSON text, which is parsed again here.
            String facebookContent = json.optString("Facebook");
            JSONObject facebookJSON = new JSONObject(facebookContent);

            FACEBOOK_ENABLE = facebookJSON.optBoolean("Enable");
            FACEBOOK_APP_ID = facebookJSON.optString("AppID");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 获取当前程序版本
            getAppVersion(context);
        }
    }

    /**
     * Called from load's finally block, so the version is read even when the config file is absent
     * or malformed. If the lookup fails, APP_VERSION keeps its earlier value.
     */
    public static void getAppVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            APP_VERSION = pi.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calling this before init has no lasting effect whenever the config file parses, because load
     * then overwrites APP_ID.
     */
    public static void setDebugAppID(String appID) {
        APP_ID = appID;
        SYSAROLog.d("设置Debug AppID: " + appID);
    }

    public static void setDebugAppSecret(String appSecret) {
        APP_SECRET = appSecret;
        SYSAROLog.d("设置Debug AppSecret");
    }

    public static String getDebugAppID() {
        return APP_ID;
    }

    public static String getDebugAppSecret() {
        return APP_SECRET;
    }
}
