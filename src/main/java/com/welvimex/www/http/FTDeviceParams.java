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

    private static FTDeviceParams mFTCommParams;
    private static Map<String, Object> deviceParams = new HashMap<>();
    private static String osVersion;
    private static String deviceModel;
    private static String devicebrand;
    private static String sysLanguage;
    private static String devicecountry;
    private static String gps_adid;
    private static String keyHash;
    private static String app_set_id;

    public static synchronized FTDeviceParams getInstance(Context context) {
        if (mFTCommParams == null) {
            mFTCommParams = new FTDeviceParams();
            initCommParams(context);
        }
        if (TextUtils.isEmpty(gps_adid)) {
            Util.getGoogleAdIdAndSetId(WELVIMEX.activity, new Util.GetGoogleAdidAndSetIdCallBack() {
                @Override
                public void onResult(String gaid, String setid, int isEnableLimitAdTracking) {

                    LogUtil.v("获取到的Adid : " + gaid);
                    LogUtil.v("获取到的Setid : " + setid);

                    gps_adid = gaid;
                    app_set_id = setid;
                }
            });
        }
        return mFTCommParams;
    }

    @Override
    public synchronized Map<String, Object> getParams() {

        deviceParams.put("gaid", gps_adid == null ? "" : gps_adid);
        deviceParams.put("id", FTPConstant.id);
        deviceParams.put("app_set_id", app_set_id == null ? "" : app_set_id);
        deviceParams.put("nw", NetStateUtil.getNetworkType(WELVIMEX.appContext));
        return deviceParams;
    }

    private FTDeviceParams() {
    }

    private static void initCommParams(Context context) {
        osVersion = Build.VERSION.RELEASE;//系统版本号
        deviceModel = Build.MODEL;//设备型号
        devicebrand = Build.BRAND;
        sysLanguage = Util.getLocalLanguage();
        devicecountry = Util.getLocalCountry();
        try {
            deviceParams.put("brand", devicebrand);
            deviceParams.put("model", deviceModel);
            deviceParams.put("ua", "");
            deviceParams.put("sysver", osVersion);
            deviceParams.put("gaid", gps_adid);
            deviceParams.put("app_set_id", app_set_id);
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
        gps_adid = adid;
    }

    public static String getAdid() {
        return gps_adid;
    }
}
