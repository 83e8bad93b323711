/*
 * Collects the fields of a platform authentication request and turns them, with app settings and
 * device details, into the JSON body and URL that the HTTP layer posts. Values are read when
 * toJsonString and getReportUrl are called, not when the setters run, so FTLoginConfig and the
 * environment must be set up by then.
 */
package com.sysaro.login.android.http.bean;

import android.content.Context;

import com.sysaro.login.android.FTLoginSDK;
import com.sysaro.login.android.config.FTLoginConfig;
import com.sysaro.login.android.config.FTLoginConst;
import com.sysaro.login.android.utils.SYSAROUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FTUserAuthHttpBean {
    private String  gameDeviceId;
    private String  platform;
    private String  openId;
    private String  sessionId;
    private String  avatar;
    private String  email;

    public void setGameDeviceId(String gameDeviceId) {
        this.gameDeviceId = gameDeviceId;
    }

    public String getGameDeviceId() {
        return gameDeviceId;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    /**
     * The context comes from FTLoginSDK, which holds it only after init, so this must run after
     * the SDK is initialised. os and type are always sent as the string 0, and dvid and adid as
     * empty strings.
     */
    private JSONObject getDeviceJsonObject() {
        Context context = FTLoginSDK.getInstance().getContext();
        // 生成上报数据
        JSONObject deviceObject = new JSONObject();
        try {
            deviceObject.put("model", SYSAROUtils.getDeviceModel());
            deviceObject.put("make", SYSAROUtils.getDeviceManufacturer());
            deviceObject.put("ua", SYSAROUtils.getUserAgent());
            deviceObject.put("nw", SYSAROUtils.getNetwork(context));
            deviceObject.put("carrier", SYSAROUtils.getCarrierName(context));
            deviceObject.put("os", "0");
            deviceObject.put("osv", SYSAROUtils.getSystemVersion());
            deviceObject.put("type", "0");
            deviceObject.put("lng", SYSAROUtils.getLanguage());
            deviceObject.put("dvid", "");
            deviceObject.put("adid", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return deviceObject;
    }

    public String toJsonString() {
        // 生成上报数据
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_id", FTLoginConfig.APP_ID);
            jsonObject.put("app_ver", FTLoginConfig.APP_VERSION);
            // org.json drops a key whose value is null, so any field never set is left out of the
            // body instead of being sent as null.
            jsonObject.put("game_device_id", gameDeviceId);
            jsonObject.put("platform", platform);
            jsonObject.put("openid", openId);
            // The session ID is sent under the auth_code key.
            jsonObject.put("auth_code", sessionId);
            jsonObject.put("avatar", avatar);
            jsonObject.put("email", email);
            jsonObject.put("device", getDeviceJsonObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public String getReportUrl() {
        StringBuffer sb =  new StringBuffer();
        sb.append(FTLoginConst.getReportHost())
                .append("auth");
        return sb.toString();
    }
}
