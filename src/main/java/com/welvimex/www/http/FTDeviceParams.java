/*
 * Provides the device parameters that FTPHttpAgency attaches to requests under the name "device".
 * Brand, model, OS version, language, tablet flag and key hash go into a shared static map once,
 * on the first getInstance call. The advertising id, app set id, id and network type are rewritten
 * on every getParams call. The advertising ids arrive asynchronously, so requests built before the
 * lookup returns carry empty strings for them.
 */
package com.welvimex.www.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.welvimex.www.WELVIMEX;
import com.welvimex.www.httpcenter.IFtHttpCommParams;
import com.welvimex.www.logical.FTPConstant;
import com.welvimex.www.utils.LogUtil;
import com.welvimex.www.utils.NetStateUtil;
import com.welvimex.www.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class FTDeviceParams implements IFtHttpCommParams {

    private static FTDeviceParams instance;
    private static Map<String, Object> deviceParams = new HashMap<>();
    private static String osVersion;
    private static String deviceModel;
    private static String deviceBrand;
    private static String sysLanguage;
    private static String adId;
    private static String appSetId;

    public static synchronized FTDeviceParams getInstance(Context context) {
        if (instance == null) {
            instance = new FTDeviceParams();
            initCommParams(context);
        }
        // Runs on every getInstance call while adId is empty, not only the first. A lookup that is
        // pending or returned nothing is therefore started again on later calls.
        if (TextUtils.isEmpty(adId)) {
            Util.getGoogleAdIdAndSetId(WELVIMEX.activity, new Util.GetGoogleAdidAndSetIdCallBack() {
                @Override
                public void onResult(String gaid, String setId, int isEnableLimitAdTracking) {

                    LogUtil.v("获取到的Adid : " + gaid);
                    LogUtil.v("获取到的Setid : " + setId);

                    // Written from the lookup callback. getParams reads these fields later and
                    // substitutes "" while they are still null.
                    adId = gaid;
                    appSetId = setId;
                }
            });
        }
        return instance;
    }

    @Override
    public synchronized Map<String, Object> getParams() {

        // Replaces the null ids stored at init, so the shared map reflects the latest values. nw
        // is recomputed on each call from WELVIMEX.appContext.
        deviceParams.put("gaid", adId == null ? "" : adId);
        deviceParams.put("id", FTPConstant.id);
        deviceParams.put("app_set_id", appSetId == null ? "" : appSetId);
        deviceParams.put("nw", NetStateUtil.getNetworkType(WELVIMEX.appContext));
        return deviceParams;
    }

    private FTDeviceParams() {
    }

    private static void initCommParams(Context context) {
        osVersion = Build.VERSION.RELEASE;//系统版本号
        deviceModel = Build.MODEL;//设备型号
        deviceBrand = Build.BRAND;
        sysLanguage = Util.getLocalLanguage();
        // An exception here skips the remaining puts. Those keys then stay absent for the life of
        // the process, because init runs only once.
        try {
            deviceParams.put("brand", deviceBrand);
            deviceParams.put("model", deviceModel);
            deviceParams.put("ua", "");
            deviceParams.put("sysver", osVersion);
            deviceParams.put("gaid", adId);
            deviceParams.put("app_set_id", appSetId);
            deviceParams.put("id", FTPConstant.id);
            deviceParams.put("sdkVer", "6.5.2");
            deviceParams.put("unitySdkVer", WELVIMEX.getEngineSDKVersion());
            deviceParams.put("lng", sysLanguage);
            deviceParams.put("type", Util.isPad1(WELVIMEX.appContext) ? "1" : "0");
            deviceParams.put("keyhash", Util.getKeyHash(WELVIMEX.appContext));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setAdid(String adid) {
        adId = adid;
    }

    public static String getAdid() {
        return adId;
    }
}
