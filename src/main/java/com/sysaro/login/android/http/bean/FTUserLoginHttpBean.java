/*
 * Builds the JSON body and URL for the login request from a user ID and the app version in
 * FTLoginConfig.
 */
package com.sysaro.login.android.http.bean;

import com.sysaro.login.android.config.FTLoginConfig;
import com.sysaro.login.android.config.FTLoginConst;

import org.json.JSONException;
import org.json.JSONObject;

public class FTUserLoginHttpBean {
    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String toJsonString() {
        // 生成上报数据
        JSONObject jsonObject = new JSONObject();
        try {
            // A null userId is dropped from the body by org.json rather than sent as null.
            jsonObject.put("user_id", userId);
            jsonObject.put("app_ver", FTLoginConfig.APP_VERSION);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public String getReportUrl() {
        StringBuffer sb =  new StringBuffer();
        // The host follows the environment current at call time, with login appended to it.
        sb.append(FTLoginConst.getReportHost())
                .append("login");
        return sb.toString();
    }
}
