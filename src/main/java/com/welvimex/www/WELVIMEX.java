/*
 * Static entry point for a payment SDK. init validates the activity, channel and app id, then
 * stores them in static fields and prepares the configuration, file, device, tracking and HTTP
 * singletons. It then resolves a store-specific AFtPaySDK for the channel and calls its init.
 * Channel resolution checks the classpath for that store's billing class and caches the first
 * successful result. Init failures reach the stored InitCallback as the result "0". Activity
 * results from the host are passed on to every registered listener.
 */
package com.welvimex.www;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.welvimex.www.amazonpay.AmazonPaySDK;
import com.welvimex.www.callbacks.InitCallback;
import com.welvimex.www.googlepay.GooglePaySDK;
import com.welvimex.www.http.FTDeviceParams;
import com.welvimex.www.http.FTPHttpAgency;
import com.welvimex.www.huaweiPay.HuaweiSDK;
import com.welvimex.www.logical.AFtPaySDK;
import com.welvimex.www.logical.IActivityCallbackListener;
import com.welvimex.www.models.FTPConfig;
import com.welvimex.www.utils.FileController;
import com.welvimex.www.utils.LogUtil;
import com.welvimex.www.utils.StringUtil;
import com.welvimex.www.utils.ThirdTrackUtil;

import java.util.ArrayList;
import java.util.List;

public class WELVIMEX {

    /**
     * init sets this only after validation passes. Until then it is null, which setDebugMissOrder
     * checks.
     */
    public static Activity activity;
    /**
     * The Application of the activity passed to init, so it is not tied to that activity's
     * lifetime.
     */
    public static Context appContext;
    public static String USER_ID;
    /**
     * Cached store implementation; once set, getSDKApi returns it whatever channel is passed.
     */
    private static AFtPaySDK api;
    public static String appId = "";
    /**
     * Changed through setDebugMissOrder, which leaves it alone until init has stored an activity.
     */
    public static boolean debugMissOrder = false;
    /**
     * Empty until setEngineSDKVersion runs, so call that before init if the init log and debug
     * toast should show it.
     */
    public static String engineSDKVersion = "";
    // Init CallBack
    public static InitCallback initCallback;
    /**
     * addActivityCallbackListener keeps nulls and duplicates out of this list, and dispatch
     * follows registration order.
     */
    private static List<IActivityCallbackListener> activityCallbackListeners = new ArrayList<>();

    /**
     * Prevents instances; WELVIMEXForUnity forwards to these same static members.
     */
    private WELVIMEX() {
    }

    /**
     * Init SYSARO
     * @param activity Activity
     * @param channel Channel
     * @param appid AppId
     * @param publicKey PublicKey
     * @param userId UserID
     * @param isDebug Is debug?
     * @param callback InitCallback
     */
    public synchronized static void init(final Activity activity, String channel, String appid, String publicKey, String userId, boolean isDebug, InitCallback callback) {
        // Set first so the log calls below follow the requested debug setting.
        LogUtil.setDebug(isDebug);
        Log.v(LogUtil.TAG, "SDK Version : 6.5.2 | Unity Version : " + getEngineSDKVersion());
        LogUtil.i("SDK Version : 6.5.2 | Unity Version : " + getEngineSDKVersion());
        LogUtil.d("Init WELVIMEX : Activity:" + activity + ", platform:" + channel + ", appId:" + appid + ", publicKey:" + publicKey + ", userId:" + userId + ", isDebug:" + isDebug);
        if (activity != null && isDebug) {
            // runOnUiThread lets init be called off the main thread while the Toast is still shown
            // on it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "支付SDK日志模式，上线前请关闭！\nUnitySDK版本号：" + getEngineSDKVersion() + "\n原生SDK版本号：6.5.2", Toast.LENGTH_SHORT).show();
                }
            });
        }
        // Stored before validation so each early return below can still report failure through it.
        initCallback = callback;
        if (activity == null) {
            callbackInitFailed("Activity不能未空");
            return;
        }
        // Returns early, reporting "0" like the other checks, when StringUtil.isTrueLength is true
        // for the channel.
        if (StringUtil.isTrueLength(channel)) {
            callbackInitFailed("渠道不能为空");
            return;
        }
        if (TextUtils.isEmpty(appid)) {
            callbackInitFailed("appid不能为空");
            return;
        }
        // Static state is written only after all three checks pass, so a rejected call leaves
        // earlier values in place.
        USER_ID = userId;
        WELVIMEX.activity = activity;
        appContext = activity.getApplication();
        WELVIMEX.appId = appid;
        // These singletons are prepared before the store implementation's init runs at the end of
        // this method.
        FTPConfig.getInstance(activity).init(appid, null, publicKey, isDebug);
        FileController.getFileControl().init(activity);
        FTDeviceParams.getInstance(appContext);
        ThirdTrackUtil.getInstance();
        FTPHttpAgency.getInstance();//初始化Http工具引导
        // The return value is ignored and the cached api field is read instead; getSDKApi sets
        // that field only when the class check succeeds.
        getSDKApi(channel);
        // Null here means the channel matched no known store or its library is absent.
        if (api == null) {
            LogUtil.e("初始化失败：" + channel);
            if (initCallback != null) {
                initCallback.onInitResult("0");
            }
        } else {
            api.init(activity);
        }
    }

    /**
     * get SDK Api instance
     * @param channel Channel
     * @return SDK Api instance
     */
    public static AFtPaySDK getSDKApi(String channel) {
        LogUtil.v("【getSDKApi】：" + channel);
        // The cache is checked first, so a second call with a different channel keeps the first
        // store. For example, "google" followed by "amazon" still returns GooglePaySDK.
        if (api != null) return api;
        try {
            if ("google".equalsIgnoreCase(channel)) {
                // Class.forName throws ClassNotFoundException when the library is absent, so api
                // is assigned only after the check passes. "Google" also matches, since the
                // comparison ignores case. Without the library, the catch returns null and a later
                // call checks again.
                Class.forName("com.android.billingclient.api.BillingClient");
                api = GooglePaySDK.getInstance();
            } else if ("huawei".equalsIgnoreCase(channel)) {
                Class.forName("com.huawei.hms.iap.IapClient");
                api = HuaweiSDK.getInstance();
            } else if ("amazon".equalsIgnoreCase(channel)) {
                Class.forName("com.amazon.device.iap.PurchasingService");
                api = AmazonPaySDK.getInstance();
            }
        } catch (Exception e) {
            LogUtil.e("APK does not contain " + channel + " library, please check " + channel + " dependencies");
            return null;
        }
        // For a channel matching none of the three names, api is still null here.
        return api;
    }

    /**
     * SDK OnActivityResult
     * @param activity Activity
     * @param requestCode ONActivityResult params
     * @param resultCode ONActivityResult params
     * @param data ONActivityResult params
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.i("【onActivityResult】：" + "requestCode:" + requestCode + ", resultCode:" + resultCode);
        for (IActivityCallbackListener listener : activityCallbackListeners) {
            // Each listener runs in its own try, so one that throws does not stop the others from
            // receiving the result.
            try {
                listener.onActivityResult(activity, requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Add Activity Callback listener
     * @param listener Activity Callback listener
     */
    public static void addActivityCallbackListener(IActivityCallbackListener listener) {
        LogUtil.i("【addActivityCallbackListener】：" + listener);
        // contains compares with equals, so registering an equal listener twice keeps only one
        // entry.
        if (listener != null && !activityCallbackListeners.contains(listener)) {
            activityCallbackListeners.add(listener);
        }
    }

    /**
     * Rmove Activity Callback listener
     * @param listener Activity Callback listener
     */
    public static void removeActivityCallbackListener(IActivityCallbackListener listener) {
        LogUtil.i("【removeActivityCallbackListener】：" + listener);
        if (listener != null) {
            // Removing a listener that was never added leaves the list unchanged.
            activityCallbackListeners.remove(listener);
        }
    }

    /**
     * Set Debug Miss Order
     * @param debugMissOrder boolean
     */
    public static void setDebugMissOrder(boolean debugMissOrder) {
        LogUtil.i("【setDebugMissOrder】：" + debugMissOrder);
        // Before init stores an activity, the flag stays as it was, since there is no activity to
        // show the warning on.
        if (activity == null) {
            LogUtil.print("WELVIMEX not init.");
            return;
        }
        WELVIMEX.debugMissOrder = debugMissOrder;
        // Only enabling shows the long warning toast; disabling is silent.
        if (WELVIMEX.debugMissOrder) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "当前已打开补单测试模式，上线前请确保关闭此模式！", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Get EngineSDK version
     * @return EngineSDK version
     */
    public static String getEngineSDKVersion() {
        return engineSDKVersion;
    }

    /**
     * Set EngineSDK Version
     * @param engineSDKVersion EngineSDK version
     */
    public static void setEngineSDKVersion(String engineSDKVersion) {
        LogUtil.i("【setEngineSDKVersion】：" + engineSDKVersion);
        WELVIMEX.engineSDKVersion = engineSDKVersion;
    }

    /**
     * Get UserId
     * @return UserId
     */
    public static String getUserId() {
        return USER_ID;
    }

    /**
     * Get Application Context
     * @return Application Context
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Get Activity
     * @return Activity
     */
    public static Activity getActivity() {
        return activity;
    }

    /**
     * Is Debug Miss Order
     * @return Is Debug Miss Order
     */
    public static boolean isDebugMissOrder() {
        return debugMissOrder;
    }

    /**
     * Get AppId
     * @return AppId
     */
    public static String getAppId() {
        return appId;
    }

    /**
     * Get Init Callback
     * @return Init Callback
     */
    public static InitCallback getInitCallback() {
        return initCallback;
    }


    /**
     * init failed
     * @param errorMsg Error Msg
     */
    private static void callbackInitFailed(String errorMsg) {
        Log.e(LogUtil.TAG, "初始化失败：" + errorMsg);
        // With no callback the failure is only logged. An exception thrown by the callback is
        // caught, so init still returns normally.
        if (initCallback == null) {
            Log.e(LogUtil.TAG, "未实现初始化回调接口");
        } else {
            try {
                initCallback.onInitResult("0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
