/*
 * Entry point that builds and hands out tracking services. startWithConfigOptions creates one
 * process-wide instance with double-checked locking, and sharedInstance returns it. getNewInstance
 * instead keeps one service per source name in a map. Both paths set up SPUtils and
 * SensorsAnalyticsSDK with the given context and options before the service is returned.
 */
package com.jalmenex.www;

import android.annotation.SuppressLint;
import android.content.Context;

import com.jalmenex.www.api.ITrackService;
import com.jalmenex.www.base.AbstractJalmeNex;
import com.jalmenex.www.thirdsdk.SensorsAnalyticsSDK;
import com.jalmenex.www.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 局数据集成管理器
 */

public class JalmeNex extends AbstractJalmeNex {

    @SuppressLint("StaticFieldLeak")
    private static volatile JalmeNex sInstance;

    JalmeNex(Context context, FTAConfigOptions ftaConfigOptions) {
        super(context, ftaConfigOptions);
    }

    public static void startWithConfigOptions(Context context, FTAConfigOptions ftaConfigOptions) {
        if (context == null || ftaConfigOptions == null) {
            throw new NullPointerException("Context、FTAConfigOptions not allowed null !");
        }
        getInstance(context, ftaConfigOptions);
    }


    /**
     * Returns null until startWithConfigOptions has run, because it never creates the instance
     * itself.
     */
    public static JalmeNex sharedInstance() {
        return sInstance;
    }

    private static JalmeNex getInstance(Context context, FTAConfigOptions ftaConfigOptions) {
        if (sInstance == null) {
            synchronized (JalmeNex.class) {
                if (sInstance == null) {
                    JalmeNex instance = new JalmeNex(context, ftaConfigOptions);
                    // Empty values make initInner fall back to the package name as source and the
                    // app's version name as version.
                    instance.initInner("", "");
                    SPUtils.init(context.getApplicationContext());
                    SensorsAnalyticsSDK.initSDK(context, ftaConfigOptions);
                    // Published only once started, so no other thread gets a half-started instance.
                    sInstance = instance;
                }
            }
        }
        return sInstance;
    }

    private static final Map<String, ITrackService> sdkMap = new HashMap<>();

    /**
     * Synchronized on the class so two callers asking for the same source name get one service. A
     * later call with other options or another version gets the cached service unchanged.
     */
    public static synchronized ITrackService getNewInstance(Context context, String sourceName, String sourceVersionName, FTAConfigOptions ftaConfigOptions) {

        if (sdkMap.get(sourceName) != null) {
            return sdkMap.get(sourceName);
        }
        SPUtils.init(context.getApplicationContext());
        SensorsAnalyticsSDK.initSDK(context, ftaConfigOptions);
        ITrackService newInstance = new TrackServiceEmptyImplementation(context, ftaConfigOptions);
        newInstance.initInner(sourceName, sourceVersionName);
        sdkMap.put(sourceName, newInstance);
        return newInstance;
    }

}
