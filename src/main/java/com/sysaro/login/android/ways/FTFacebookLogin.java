/*
 * Facebook login, binding and unbinding, built on FTGuestLogin's worker thread, POST helper and
 * main-thread answer. Binding posts the open id and session id with action "bind", and on code 0
 * the account is stored in the SLOT_FACEBOOK row. Login later reads that row and authenticates
 * through FTGuestLogin.login. Unbinding posts action "unbind" and clears the row only if it holds
 * the same open id. Every listener is called on the main thread, and a failure carries either the
 * server's code or a local one.
 */
package com.sysaro.login.android.ways;

import android.content.Context;
import android.text.TextUtils;

import com.sysaro.login.android.config.FTLoginConfig;
import com.sysaro.login.android.config.FTLoginConst;
import com.sysaro.login.android.http.bean.FTUserAuthHttpBean;
import com.sysaro.login.android.http.db.FTLoginUserDB;
import com.sysaro.login.android.utils.SYSAROLog;
import com.sysaro.login.android.ways.bean.FTBindPlatformBean;
import com.sysaro.login.android.ways.bean.FTLoginUserBean;
import com.sysaro.login.android.ways.bean.FTUnBindPlatformBean;
import com.sysaro.login.android.ways.listener.FTBindPlatformListener;
import com.sysaro.login.android.ways.listener.FTLoginUserListener;
import com.sysaro.login.android.ways.listener.FTLogoutUserListener;
import com.sysaro.login.android.ways.listener.FTUnBindPlatformListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook登录. No Facebook SDK is called: the account bound on this device (bindPlatform, kept in
 * FTLoginUserDB) stands for the Facebook session, and the server names the user bound to it.
 */
public class FTFacebookLogin {
    private static final FTFacebookLogin instance = new FTFacebookLogin();

    public static FTFacebookLogin getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Only logs whether Facebook is enabled. The config is checked again on every call through
        // enabled().
        SYSAROLog.d("Facebook " + (enabled() ? "AppID: " + FTLoginConfig.FACEBOOK_APP_ID : "未启用"));
    }

    /** Facebook.Enable and Facebook.AppID of FTLoginConfiguration.json. */
    private static boolean enabled() {
        return FTLoginConfig.FACEBOOK_ENABLE && !TextUtils.isEmpty(FTLoginConfig.FACEBOOK_APP_ID);
    }

    /** The bound account decides the user, so bindUserId is not used. */
    public void login(String bindUserId, FTLoginUserListener listener) {
        FTGuestLogin.WORKER.execute(() -> {
            String[] facebookAccount = FTLoginUserDB.getInstance().get(FTLoginUserDB.SLOT_FACEBOOK);
            // Local failures make no network call: 20002 when Facebook is disabled, otherwise
            // 20003 when no account has been bound.
            if (!enabled() || facebookAccount == null) {
                FTLoginUserBean bean = new FTLoginUserBean();
                bean.setCode(enabled() ? 20003 : 20002);
                bean.setDesc(enabled() ? "没有绑定的Facebook账号" : "Facebook登录没有启用");
                FTGuestLogin.answer(() -> listener.onFailed(bean));
                return;
            }
            // Index 2 is the stored open id and index 3 the session id. A null user id makes
            // FTGuestLogin.login ask the server for the user before reporting the login.
            FTGuestLogin.login(auth(facebookAccount[2], facebookAccount[3]), null, FTLoginConst.LoginType.FACEBOOK, listener);
        });
    }

    /** No Facebook session is kept apart: ending the login clears the kept user, as for a guest. */
    public void logout(FTLogoutUserListener listener) {
        FTGuestLogin.getInstance().logout(listener);
    }

    public void bindPlatform(String openId, String sessionId, String bindUserId, FTBindPlatformListener listener) {
        FTGuestLogin.WORKER.execute(() -> {
            FTUserAuthHttpBean auth = auth(openId, sessionId);
            // When Facebook is disabled, result builds the same JSON shape locally, so the code
            // below handles both cases alike.
            JSONObject response = enabled() ? FTGuestLogin.post(auth.getReportUrl(), body(auth, "bind", bindUserId))
                    : FTGuestLogin.result(20002, "Facebook登录没有启用");
            FTBindPlatformBean bean = new FTBindPlatformBean();
            // Uses the same -2 default for a missing code as FTGuestLogin.login.
            bean.setCode(response.optInt("code", -2));
            bean.setDesc(response.optString("desc"));
            if (bean.getCode() != 0) {
                FTGuestLogin.answer(() -> listener.onFailed(bean));
                return;
            }
            bean.setUserId(response.optString("user_id"));
            bean.setPlatform(FTLoginConst.LOGIN_NAME_FACEBOOK);
            bean.setOpenId(openId);
            // Only a successful bind is stored. A later bind replaces this row, since slot is the
            // key.
            FTLoginUserDB.getInstance().put(FTLoginUserDB.SLOT_FACEBOOK, bean.getUserId(),
                    FTLoginConst.LOGIN_NAME_FACEBOOK, openId, sessionId);
            FTGuestLogin.answer(() -> listener.onSuccess(bean));
        });
    }

    public void unBindPlatform(String platformOpenId, FTUnBindPlatformListener listener) {
        FTGuestLogin.WORKER.execute(() -> {
            FTUserAuthHttpBean auth = auth(platformOpenId, null);
            JSONObject response = FTGuestLogin.post(auth.getReportUrl(), body(auth, "unbind", null));
            FTUnBindPlatformBean bean = new FTUnBindPlatformBean();
            bean.setCode(response.optInt("code", -2));
            bean.setDesc(response.optString("desc"));
            if (bean.getCode() != 0) {
                FTGuestLogin.answer(() -> listener.onFailed(bean));
                return;
            }
            bean.setUserId(response.optString("user_id"));
            bean.setPlatform(FTLoginConst.LOGIN_NAME_FACEBOOK);
            bean.setOpenId(platformOpenId);
            String[] facebookAccount = FTLoginUserDB.getInstance().get(FTLoginUserDB.SLOT_FACEBOOK);
            // The stored account is removed only when its open id matches the one unbound, so
            // unbinding a different account keeps this device's binding.
            if (facebookAccount != null && platformOpenId.equals(facebookAccount[2])) {
                FTLoginUserDB.getInstance().remove(FTLoginUserDB.SLOT_FACEBOOK);
            }
            FTGuestLogin.answer(() -> listener.onSuccess(bean));
        });
    }

    private static FTUserAuthHttpBean auth(String openId, String sessionId) {
        FTUserAuthHttpBean auth = new FTUserAuthHttpBean();
        auth.setPlatform(FTLoginConst.LOGIN_NAME_FACEBOOK);
        auth.setOpenId(openId);
        auth.setSessionId(sessionId);
        return auth;
    }

    /** The auth body plus what the bean has no field for: the action and the user to bind. */
    private static String body(FTUserAuthHttpBean auth, String action, String userId) {
        try {
            // In org.json, putting a null value removes the key, so an unbind body carries no
            // user_id.
            return new JSONObject(auth.toJsonString()).put("action", action).put("user_id", userId).toString();
        } catch (JSONException e) {
            // Unchecked so it can be thrown from inside the worker lambdas. It occurs only if
            // toJsonString does not produce a JSON object.
            throw new IllegalStateException(e);
        }
    }
}
