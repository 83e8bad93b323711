/*
 * Base tracking service that keeps a map of common properties and sends each event through
 * SensorsDataAPI.track with those properties merged in. The constructor seeds the SDK version and
 * debug flag and registers activity lifecycle callbacks. initInner then sets the source name,
 * which decides the prefix added to caller keys. startSDKWithAppId stores a first-start time and
 * sets the report URL. On the first such call in the process, it also fetches the user id and
 * registers it on the SDK.
 */
package com.jalmenex.www.base;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalmenex.www.FTAConfigOptions;
import com.jalmenex.www.api.ITrackService;
import com.jalmenex.www.api.IUserIdIni;
import com.jalmenex.www.model.APiConfig;
import com.jalmenex.www.model.ProjectUrlManger;
import com.jalmenex.www.model.UserIdIniManger;
import com.jalmenex.www.thirdsdk.SensorsAnalyticsSDK;
import com.jalmenex.www.utils.LogUtil;
import com.jalmenex.www.utils.SPUtils;
import com.jalmenex.www.utils.UtilsApp;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 数据集成抽象类,给具体数据集成实现方接入
 */
public abstract class AbstractJalmeNex implements ITrackService {
    private Context mContext;
    /**
     * Source name set by initInner; addPrefix and generatePrefix build the key prefix from it.
     */
    private String mName;
    // 每次上报都会附带的公共属性
    private final Map<String, Object> commonProperties = new HashMap<>();
    private boolean isDebug = false;
    /**
     * Static, so the user-id lookup in startSDKWithAppId runs only for the first call across all
     * instances in the process, and is not retried after a failure.
     */
    private static boolean isFirstUserIdIni = true;
    private final static String PREFIX = "FTA.<trackEvent> ";
    private FTAConfigOptions mFTAConfigOptions;

    /**
     * Exceptions here are printed rather than thrown, so construction itself never fails from
     * these steps.
     */
    public AbstractJalmeNex(Context context, FTAConfigOptions ftaConfigOptions) {
        try {
            mContext = context;
            mFTAConfigOptions = ftaConfigOptions;
            commonProperties.put("ftdsdk_track_sdk_version", "1.1.3");
            if (ftaConfigOptions != null) {
                isDebug = ftaConfigOptions.isDebug;
            }
            LogUtil.setDebug(isDebug);
            commonProperties.put("ftdsdk_sdk_debug", isDebug);
            registerLifecycleCallbacks();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param sourceName     渠道/来源唯一标识
     * @param sourceVersionName 源版本
     */
    @Override
    public void initInner(String sourceName, String sourceVersionName) {

        // An empty source falls back to the package name. With a null context the empty value is
        // stored, and addPrefix then leaves keys unprefixed.
        if (TextUtils.isEmpty(sourceName)) {
            if (mContext != null) {
                sourceName = mContext.getPackageName();
            }
        }
        commonProperties.put("ftdsdk_sdk_source", sourceName);
        mName = sourceName;
        // An empty version takes the app's version name and returns early; with a null context the
        // empty version is stored below.
        if (TextUtils.isEmpty(sourceVersionName)) {
            if (mContext != null) {
                sourceVersionName = UtilsApp.getVersionName(mContext);
                commonProperties.put("ftdsdk_sdk_version", sourceVersionName);
                return;
            }
        }
        commonProperties.put("ftdsdk_sdk_version", sourceVersionName);
    }

    @Override
    public void startSDKWithAppId(String appId) {
        try {
            // Stores the first start time, in seconds since the epoch, only if no value exists
            // yet, so later starts keep the original.
            if (TextUtils.isEmpty(SPUtils.getInstance().getString("sp_sdk_id"))) {
                SPUtils.getInstance().put("sp_sdk_id", String.valueOf(System.currentTimeMillis() / 1000));
            }
            APiConfig.appVersion = UtilsApp.getVersionName(mContext);
            // ProjectUrlManger acts only on its first call per process, so a later appId does not
            // change the server URL.
            ProjectUrlManger.getInstance().refreshProjectUrl(mContext,appId,isDebug);
            if (isFirstUserIdIni) {
                isFirstUserIdIni = false;
                UserIdIniManger.getUserIdIni(mContext, new IUserIdIni() {
                    @Override
                    public void onResult(String userIdIni) {
                        UserIdIniManger.userIdIni = userIdIni;
                        // Sets the id, language and appId on SensorsDataAPI itself, not on this
                        // instance's common properties.
                        registerSuperProperties(appId, userIdIni);
                        // 用户属性 只记录第一次安装信息
                        SensorsAnalyticsSDK.profileSetOnce(appId, userIdIni);
                        // 记录激活
                        SensorsDataAPI.sharedInstance().trackAppInstall();
                    }

                    @Override
                    public void onQueryDBFail(String errMsg) {
                        // Reports the lookup failure as an ordinary event, so it gets the source
                        // prefix and the common properties.
                        Map<String, Object> map = new HashMap<>(1);
                        map.put("db_fail_error_msg", errMsg);
                        trackEvent("UserIniToDBFail", map);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 注册 公共属性
     */
    private void registerSuperProperties(String appId, String userIdIni) {
        try {
            Map<String, Object> map = new HashMap<>(2);
            map.put("ftdsdk_app_id", appId);
            map.put("ftdsdk_userid_ini", userIdIni);
            map.put("ftdsdk_syslanguage", UtilsApp.getLocalLanguage());
            JSONObject object = new JSONObject(map);
            SensorsDataAPI.sharedInstance().registerSuperProperties(object);
        } catch (Exception e) {
            Log.e(PREFIX, "<registerSuperProperties> e:" + e);
        }
    }


    @Override
    public void loginUserId(String userId) {
        try {
            // Empty ids are ignored and an earlier id stays; the id then goes out as a common
            // property on later events.
            if (!TextUtils.isEmpty(userId)) {
                commonProperties.put("ftdsdk_user_id", userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void registerSuperProperties(Map<String, Object> dataMap) {
        try {
            // Null or empty maps are ignored. Keys are prefixed and overwrite any common property
            // with the same prefixed key.
            if (dataMap == null || dataMap.size() == 0) {
                return;
            }
            commonProperties.putAll(addPrefix(dataMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackEvent(String eventName) {
        trackEvent(eventName, FTAConstant.LogMode.D.toString());
    }

    @Override
    public void trackEvent(String eventName, String mode) {
        trackEvent(eventName, mode, null);
    }


    /**
     * 上报
     *
     * @param eventName 事件名称
     * @param dataMap   参数信息(将自动带上前缀)
     */
    @Override
    public void trackEvent(String eventName, Map<String, Object> dataMap) {
        trackEvent(eventName, FTAConstant.LogMode.D.toString(), dataMap);
    }

    /**
     * 上报
     *
     * @param eventName 事件名称
     * @param mode      模式
     * @param params    参数信息(将自动带上前缀)
     */
    @Override
    public void trackEvent(String eventName, String mode, Map<String, Object> params) {
        try {
            Map<String, Object> properties = new HashMap<>();
            if (TextUtils.isEmpty(eventName)) {
                LogUtil.e(PREFIX + " eventName is null ! ");
                return;
            }
            // Caller keys are prefixed first, then the mode, then the common properties. Because
            // commonProperties is added last, it wins any key clash, e.g. a caller key
            // ftdsdk_user_id under an unprefixed source.
            if (params != null) {
                properties.putAll(addPrefix(params));
            }

            if (!TextUtils.isEmpty(mode)) {
                properties.put("ftdsdk_log_mode", mode);
            }
            properties.putAll(commonProperties);
            JSONObject object = new JSONObject(properties);
            LogUtil.i(PREFIX + " eventName : " + eventName + " mode : " + mode + "  " + object.toString(4));
            SensorsDataAPI.sharedInstance().track(eventName, object);
        } catch (Exception e) {
            // Failures are printed and logged, never thrown to the caller.
            e.printStackTrace();
            LogUtil.e(PREFIX + " Exception msg : " + e.getMessage());
        }
    }

    /**
     * 获取神策匿名Id
     */
    @Override
    public String getAnonymousId() {
        return SensorsDataAPI.sharedInstance().getAnonymousId();
    }

    /**
     * 生产用户Id
     */
    @Override
    public void getUserIdIni(IUserIdIni iUserIdIni) {
        UserIdIniManger.getUserIdIni(mContext, iUserIdIni);
    }

    /**
     * 自动添加前缀名称(渠道/来源唯一标识)
     */
    private Map<String, Object> addPrefix(Map<String, Object> params) {
        // Keys stay as given when the source is empty or equals the literal FATBI. Otherwise each
        // key gets the prefix in a new map, leaving the caller's map as it was.
        if (TextUtils.isEmpty(mName) || "FATBI".equals(mName)) {
            return params;
        }
        Map<String, Object> copy = new HashMap<>(params.size());
        String prefix = generatePrefix();
        for (String key : params.keySet()) {
            copy.put(prefix + key, params.get(key));
        }
        return copy;
    }


    private String generatePrefix() {
        // Worked cases: a.b.Game gives Game_ with its case kept. A name ending in a dot, such as
        // abc., is lowercased with dots replaced, giving abc_. A name without dots, such as Game,
        // gives game_.
        if (mName.contains(".")) {
            int i = mName.lastIndexOf(".") + 1;
            if (i < mName.length()) {
                return mName.substring(i) + "_";
            }
            return mName.toLowerCase().replaceAll("\\.", "_") + "_";
        } else {
            return mName.toLowerCase() + "_";
        }
    }

    public Context getContext() {
        return mContext;
    }

    public FTAConfigOptions getFTAConfigOptions() {
        return mFTAConfigOptions;
    }

    private void registerLifecycleCallbacks(){
        // A null context skips registration. If the application context is not an Application, the
        // cast throws, and the exception is caught and printed.
        if (mContext == null){
            return;
        }
        try {
            ((Application)mContext.getApplicationContext()).registerActivityLifecycleCallbacks(new FTAActivityLifecycleCallbacks());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
