/*
 * Guest login, plus the machinery the login SDK shares. The instance login builds a guest auth
 * from a per-install device id and hands it to the static login. On WORKER, the static login asks
 * the server for a user id when none is given, reports that user's login, stores the user in
 * SLOT_USER on success and answers on the main thread. init must run first, because deviceId needs
 * the context. post and result give every outcome one JSON shape with code and desc, so callers
 * need no separate error path.
 */
package com.sysaro.login.android.ways;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sysaro.login.android.config.FTLoginConst;
import com.sysaro.login.android.http.bean.FTUserAuthHttpBean;
import com.sysaro.login.android.http.bean.FTUserLoginHttpBean;
import com.sysaro.login.android.http.db.FTLoginUserDB;
import com.sysaro.login.android.utils.SYSAROLog;
import com.sysaro.login.android.ways.bean.FTLoginUserBean;
import com.sysaro.login.android.ways.bean.FTLogoutUserBean;
import com.sysaro.login.android.ways.listener.FTLoginUserListener;
import com.sysaro.login.android.ways.listener.FTLogoutUserListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 游客登录. Requests and database work run one at a time on WORKER; every answer is posted to the
 * main thread. The Facebook handler shares these.
 */
public class FTGuestLogin {
    /**
     * With a single thread, queued requests and database work never overlap, and their answers
     * reach the main thread in the order they were queued.
     */
    static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private static final FTGuestLogin instance = new FTGuestLogin();
    private Context mContext;

    public static FTGuestLogin getInstance() {
        return instance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The server names the user of this device (auth), unless bindUserId gives the user; the login
     * of that user is then reported (login).
     */
    public void login(String bindUserId, FTLoginUserListener listener) {
        FTUserAuthHttpBean auth = new FTUserAuthHttpBean();
        auth.setPlatform(FTLoginConst.LOGIN_NAME_GUEST);
        // deviceId runs on the caller's thread, not on WORKER, and needs init to have set
        // mContext.
        auth.setGameDeviceId(deviceId());
        login(auth, bindUserId, FTLoginConst.LoginType.GUEST, listener);
    }

    /** This device's id for the guest: made once, then kept with the app's data. */
    private String deviceId() {
        SharedPreferences sp = mContext.getSharedPreferences("ft_login", Context.MODE_PRIVATE);
        String id = sp.getString("game_device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // The id is returned at once while apply saves it in the background. Later calls in
            // this process read the same id back.
            sp.edit().putString("game_device_id", id).apply();
        }
        return id;
    }

    /** Shared by both logins: on success the user is kept and the login type set. */
    static void login(FTUserAuthHttpBean auth, String userId, FTLoginConst.LoginType type, FTLoginUserListener listener) {
        WORKER.execute(() -> {
            String id = userId;
            JSONObject response = null;
            // Example: an empty bindUserId posts the auth first, and a reply of code 0 with
            // user_id u1 leads to the login report for u1. A given bindUserId skips auth and
            // reports the login for that id directly.
            if (TextUtils.isEmpty(id)) {
                response = post(auth.getReportUrl(), auth.toJsonString());
                id = response.optString("user_id");
            }
            // response is null only when auth was skipped. A failed auth keeps its response, so
            // its code and desc reach the listener and no login is reported.
            if (response == null || response.optInt("code", -2) == 0) {
                FTUserLoginHttpBean login = new FTUserLoginHttpBean();
                login.setUserId(id);
                response = post(login.getReportUrl(), login.toJsonString());
            }
            FTLoginUserBean bean = new FTLoginUserBean();
            // A reply without a code counts as failure -2, the same as no reply at all.
            bean.setCode(response.optInt("code", -2));
            bean.setDesc(response.optString("desc"));
            if (bean.getCode() == 0) {
                bean.setUserId(id);
                bean.setPlatform(auth.getPlatform());
                bean.setOpenId(auth.getOpenId());
                // The session id is stored as null, and any user already in the slot is replaced.
                FTLoginUserDB.getInstance().put(FTLoginUserDB.SLOT_USER, id, auth.getPlatform(), auth.getOpenId(), null);
            }
            answer(() -> {
                if (bean.getCode() == 0) {
                    // LOGIN_TYPE_CURRENT is set on the main thread just before onSuccess, so the
                    // listener already sees the new type.
                    FTLoginConst.LOGIN_TYPE_CURRENT = type;
                    listener.onSuccess(bean);
                } else {
                    listener.onFailed(bean);
                }
            });
        });
    }

    /** Ends the login kept on this device; the server has no logout. */
    public void logout(FTLogoutUserListener listener) {
        WORKER.execute(() -> {
            String[] user = FTLoginUserDB.getInstance().get(FTLoginUserDB.SLOT_USER);
            FTLogoutUserBean bean = new FTLogoutUserBean();
            // With no stored user, the listener gets local code 20004 and no request is made.
            if (user == null) {
                bean.setCode(20004);
                bean.setDesc("没有已登录的用户");
                answer(() -> listener.onFailed(bean));
                return;
            }
            // Only the SLOT_USER row is removed; a Facebook binding in SLOT_FACEBOOK stays.
            FTLoginUserDB.getInstance().remove(FTLoginUserDB.SLOT_USER);
            bean.setDesc("注销成功");
            bean.setUserId(user[0]);
            answer(() -> listener.onSuccess(bean));
        });
    }

    static void answer(Runnable r) {
        // Each call makes a Handler on the main looper. r runs later as its own main-thread task,
        // never on the worker.
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Result of a local check, in the server's form. */
    static JSONObject result(int code, String desc) {
        JSONObject json = new JSONObject();
        // The keys are fixed and non-null, so the checked JSONException does not occur here.
        try {
            json.put("code", code).put("desc", desc);
        } catch (JSONException ignored) {
        }
        return json;
    }

    /** POSTs the JSON body; the server's answer, or code -2 when there is none. */
    static JSONObject post(String url, String body) {
        SYSAROLog.d("请求 " + url);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // getInputStream throws for HTTP error statuses, so a 4xx or 5xx reply ends in the
            // catch as code -2, and its body is not read.
            try (InputStream is = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = is.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
            SYSAROLog.d("响应 " + text);
            // A body that is not a JSON object also throws here. Every failure, from connecting to
            // parsing, returns code -2 with the exception text as desc.
            return new JSONObject(text);
        } catch (Exception e) {
            SYSAROLog.d("请求失败 " + url + ": " + e);
            return result(-2, String.valueOf(e));
        }
    }
}
