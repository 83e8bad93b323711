/*
 * Reports payment SDK events to the JalmeNex tracking service, held in one lazily created
 * singleton. The constructor creates and starts the service, requests a unified user id and logs
 * in any known user. If it fails before the service exists, service stays null and later calls
 * send nothing. trackInit sends the init event with its own small payload, while the other
 * overloads funnel into the six-argument track, which adds app, user and locale fields and the
 * payment result's fields. Every method that sends an event is synchronized on the singleton, so
 * events go out one at a time.
 */
package com.welvimex.www.utils;

import android.text.TextUtils;

import com.jalmenex.www.FTAConfigOptions;
import com.jalmenex.www.JalmeNex;
import com.jalmenex.www.api.ITrackService;
import com.jalmenex.www.api.IUserIdIni;
import com.jalmenex.www.model.UserIdIniManger;
import com.welvimex.www.WELVIMEX;
import com.welvimex.www.logical.FTPConstant;
import com.welvimex.www.logical.PaymentResult;

import java.util.HashMap;
import java.util.Map;

public class ThirdTrackUtil {

    /**
     * The holder class is loaded, and the constructor run, only on the first call; class
     * initialization makes that happen once even with concurrent callers.
     */
    public static ThirdTrackUtil getInstance() {
        return ThirdTrackUtilHolder.INSTANCE;
    }

    private static class ThirdTrackUtilHolder {
        private static final ThirdTrackUtil INSTANCE = new ThirdTrackUtil();
    }

    private ITrackService service;

    /**
     * WELVIMEX.appContext must be set before the first getInstance call. Otherwise service stays
     * null for the life of the process, because the holder never retries, and every track call
     * returns early.
     */
    private ThirdTrackUtil() {
        if (WELVIMEX.appContext == null) {
            LogUtil.e("Track is error,in init !!!");
            return;
        }

        LogUtil.d("Init ThirdTrackUtil");

        try {
            // Debug mode is copied from LogUtil at this moment only.
            service = JalmeNex.getNewInstance(WELVIMEX.appContext, "FTPPay", "6.5.2", new FTAConfigOptions().isDebug(LogUtil.isDebug()));
            service.startSDKWithAppId(WELVIMEX.appId);

            // The callback stores the unified id in FTPConstant.id whenever it runs; nothing here
            // waits for it.
            UserIdIniManger.getUserIdIni(WELVIMEX.appContext, new IUserIdIni() {
                @Override
                public void onResult(String userId) {
                    LogUtil.v("获取到的统一id : " + userId);
                    FTPConstant.id = userId;
                }
            });

            if (!TextUtils.isEmpty(WELVIMEX.USER_ID)) {
                service.loginUserId(WELVIMEX.USER_ID);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void updateUserId(String userId) {
        if (service != null && !TextUtils.isEmpty(userId)) {
            service.loginUserId(userId);
        }
    }

    /*初始化*/
    public synchronized void trackInit(boolean isSuccessful, String errorCode, String errorDes, String supportChannel) {
        // Unlike track, this sends no app or user fields, and trackEvent is outside any try, so
        // its exceptions reach the caller.
        if (service == null) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("status", (isSuccessful ? "1" : "0"));         //1：成功 0：失败
        if (!isSuccessful) {
            data.put("error_code", errorCode);
            data.put("error_des", errorDes);
        }

        data.put("support_channel", supportChannel);

        service.trackEvent("PaySdkIni", data);
    }

    public synchronized void trackSuccessful(String eventName, PaymentResult result) {
        // The error strings are empty because error fields are only sent for failures.
        track(eventName, true, "", "", result);
    }

    public synchronized void trackFailed(String eventName, PaymentResult result, String errorCode, String errorDes) {
        track(eventName, false, errorCode, errorDes, result);
    }


    public synchronized void track(String eventName, boolean isSuccessful, String errorCode, String errorDes, PaymentResult result) {
        // Passes null custom data, so no customize field is sent.
        track(eventName, isSuccessful, errorCode, errorDes, result, null);
    }

    public synchronized void track(String eventName, boolean isSuccessful, String errorCode, String errorDes, PaymentResult result, String data) {
        Map<String, Object> params = new HashMap<>();

        // Logged before the service check, so events still show in logcat when tracking is off;
        // result.toJSONObject runs whenever result is non-null.
        LogUtil.v("<track> " + eventName + " : isSuccessful = " + isSuccessful + " | error_code = " + errorCode + " | error_des: " + errorDes + " | data: " + data + (result == null ? "" : "\n" + result.toJSONObject().toString()));

        if (service == null) {
            return;
        }

        try {

            params.put("app_id", WELVIMEX.appId);
            params.put("sdk_version", "6.5.2");
            params.put("unitySdkVer", WELVIMEX.getEngineSDKVersion());
            params.put("userID", WELVIMEX.USER_ID);
            params.put("status", isSuccessful ? "1" : "0");
            // Sent as a number of epoch milliseconds, not as a string like the other status
            // fields.
            params.put("systemTimestamp", System.currentTimeMillis());
            params.put("systemLanguage", Util.getLocalLanguage());
            params.put("systemCountry", Util.getLocalCountry());

            if (result != null) {
                params.put("sdk_payment_track_id", result.getSdk_payment_track_id());
                params.put("reserve_id", result.getId());
                params.put("order_id", result.getOrderID());
                params.put("product_id", result.getProductID());
                params.put("product_type", result.getProductType());
                params.put("paymentType", result.getPaymentType());
                params.put("price", result.getPrice());
                params.put("base_price", result.getBase_price());
                params.put("currency", result.getCurrency());
                params.put("ext", result.getExt());
                params.put("is_test_order", result.getPaymentType());
                params.put("result", result.getStatus());
                params.put("shipped", result.getShipped());
                params.put("expiryTime", result.getExpiryTime());
                params.put("isTrialPeriod", result.getIsTrialPeriod());
            }

            if (!TextUtils.isEmpty(data)) {
                params.put("customize", data);
            }

            if (!isSuccessful) {
                // Null or empty error values are sent as empty strings, so failure events always
                // carry both keys.
                params.put("error_code", TextUtils.isEmpty(errorCode) ? "" : errorCode);
                params.put("error_des", TextUtils.isEmpty(errorDes) ? "" : errorDes);
            }

            // A null eventName throws here, the catch swallows it, and no event is sent; only the
            // two reissue events get type "1".
            if (eventName.equals("PayReissueBegin") || eventName.equals("PayReissueLocal")) {
                params.put("type", "1");//补单
            }

            service.trackEvent(eventName, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
