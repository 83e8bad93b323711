package com.welvimex.www;

import android.app.Activity;
import android.content.Intent;

import com.welvimex.www.callbacks.InitCallback;
import com.welvimex.www.callbacks.InitCallbackForUnity;
import com.welvimex.www.logical.AFtPaySDK;
import com.welvimex.www.models.FTPConfig;

/**
 * Unity use SDK class
 * Use To Unity
 * getUnitySDKVer，setUnitySDKVer。
 * getUnitySDKVer is EngineSDK Version。
 * setUnitySDKVer is set Version to Native SDK。
 * 请使用 {@link InitCallbackForUnity}
 * The initialization callback modified to {@link InitCallbackForUnity}
 * JustUse When Unity
 */
public class WELVIMEXForUnity {
    /**
     * Static-only wrapper. Every method forwards to WELVIMEX, so both classes share one set of state
     * and one cached api.
     */
    private WELVIMEXForUnity() {
    }

    /**
     * Initialization method
     * @deprecated just Use To Unity
     * @param activity Activity
     * @param channel Channel
     */
    @Deprecated
    public synchronized static void init(final Activity activity, String channel) {
        // The debug flag comes from the stored FTPConfig rather than a parameter.
        init(activity, channel, "", "", "", FTPConfig.getInstance(activity).getFTP().isDebug());
    }

    /**
     * Initialization method
     * @deprecated please Use {@link #init(Activity, String, String, String, String, boolean, InitCallbackForUnity)}
     * @param activity Activity
     * @param channel Channel
     * @param appid AppId
     * @param publicKey PublicKey
     * @param userId UserId
     * @param isDebug Is Debug
     */
    @Deprecated
    public synchronized static void init(final Activity activity, String channel, String appid, String publicKey, String userId, boolean isDebug) {
        // Passes a null callback. The adapter in the 7-argument init then drops the result.
        init(activity, channel, appid, publicKey, userId, isDebug, null);
    }

    /**
     * Initialization method
     * @param activity Activity
     * @param channel Channel
     * @param appid AppId
     * @param publicKey PublicKey
     * @param userId UserId
     * @param isDebug Is Debug
     * @param callback Init CallBack
     */
    public synchronized static void init(final Activity activity, String channel, String appid, String publicKey, String userId, boolean isDebug, final InitCallbackForUnity callback) {
        // A non-null adapter is always passed, so WELVIMEX never logs a missing callback. The result
        // string reaches the Unity callback unchanged, or is dropped when that callback is null.
        WELVIMEX.init(activity, channel, appid, publicKey, userId, isDebug, new InitCallback() {
            @Override
            public void onInitResult(String result) {
                if (callback == null) return;
                callback.onInitResult(result);
            }
        });
    }

    /**
     * get SDK Api instance
     * @param channel Channel
     * @return SDK Api instance
     */
    public static AFtPaySDK getSDKApi(String channel) {
        // Uses the same cache as WELVIMEX, so a channel already resolved there wins.
        return WELVIMEX.getSDKApi(channel);
    }

    /**
     * SDK OnActivityResult
     * @param activity Activity
     * @param requestCode ONActivityResult params
     * @param resultCode ONActivityResult params
     * @param data ONActivityResult params
     */
    public static void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        WELVIMEX.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Get Unity SDK version
     * @return Unity SDK version
     */
    public static String getUnitySDKVer() {
        return WELVIMEX.getEngineSDKVersion();
    }

    /**
     * Set Unity SDK Version
     * @param ver Unity SDK version
     */
    public static void setUnitySDKVer(String ver) {
        // Set this before init so the version appears in init's log lines and debug toast.
        WELVIMEX.setEngineSDKVersion(ver);
    }

    /**
     * Set Debug Miss Order
     * @param debugMissOrder boolean
     */
    public static void setDebugMissOrder(boolean debugMissOrder) {
        WELVIMEX.setDebugMissOrder(debugMissOrder);
    }
}
