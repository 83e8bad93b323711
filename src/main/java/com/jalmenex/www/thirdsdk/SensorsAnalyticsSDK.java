/*
 * Starts the Sensors Analytics SDK once per process and sets profile properties on it.
 */
package com.jalmenex.www.thirdsdk;

import android.content.Context;

import com.jalmenex.www.FTAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 神策SDK 初始化与用户属性
 */
public class SensorsAnalyticsSDK {

    private static boolean isInit = false;

    /**
     * 每个来源都会调用, 只初始化一次; 服务端URL 之后由 ProjectUrlManger 设置
     */
    public static synchronized void initSDK(Context context, FTAConfigOptions ftaConfigOptions) {
        if (isInit) {
            return;
        }
        // isInit is set before the start call, and the method is synchronized. Concurrent callers
        // from several sources therefore cannot start the SDK twice, and a start that throws is
        // not retried.
        isInit = true;
        SensorsDataAPI.startWithConfigOptions(context.getApplicationContext(), new SAConfigOptions(""));
    }

    /**
     * 只记录第一次的值
     */
    public static void profileSetOnce(String appId, String userIdIni) {
        Map<String, Object> map = new HashMap<>(2);
        map.put("ftdsdk_app_id", appId);
        map.put("ftdsdk_userid_ini", userIdIni);
        SensorsDataAPI.sharedInstance().profileSetOnce(new JSONObject(map));
    }
}
