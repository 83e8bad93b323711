/*
 * Single entry point of the login SDK: init loads the asset configuration and readies the user
 * database and the guest and Facebook login handlers, then login, logout, bindPlatform and
 * unBindPlatform route each request to the handler for the chosen type. All four requests first
 * check the shared static isInit flag, so init must run before any of them. Otherwise, or for an
 * unsupported type, the listener receives onFailed synchronously with a bean holding code -1 or
 * 20001, and no handler is called.
 */
package com.sysaro.login.android;

import android.content.Context;

import com.sysaro.login.android.config.FTLoginConfig;
import com.sysaro.login.android.config.FTLoginConst;
import com.sysaro.login.android.http.db.FTLoginUserDB;
import com.sysaro.login.android.utils.SYSAROLog;
import com.sysaro.login.android.ways.FTFacebookLogin;
import com.sysaro.login.android.ways.FTGuestLogin;
import com.sysaro.login.android.ways.bean.FTBindPlatformBean;
import com.sysaro.login.android.ways.bean.FTLoginUserBean;
import com.sysaro.login.android.ways.bean.FTLogoutUserBean;
import com.sysaro.login.android.ways.bean.FTUnBindPlatformBean;
import com.sysaro.login.android.ways.listener.FTBindPlatformListener;
import com.sysaro.login.android.ways.listener.FTLoginUserListener;
import com.sysaro.login.android.ways.listener.FTLogoutUserListener;
import com.sysaro.login.android.ways.listener.FTUnBindPlatformListener;

public class FTLoginSDK {
    private Context mContext;
    /**
     * Created eagerly when the class loads, so getInstance never returns null; the context stays
     * null until init runs.
     */
    private static FTLoginSDK instance = new FTLoginSDK();
    /**
     * Set at the end of init, so if any handler's init throws, the flag stays false and every
     * request fails with code -1.
     */
    public static boolean isInit = false;

    public static FTLoginSDK getInstance() {
        return instance;
    }

    public Context getContext() {
        return this.mContext;
    }

    public void init(Context context, boolean isDebug) {
        this.mContext = context;
        // The configuration is read through the application context. It must load before the log
        // flag is set below, because load also sets that flag from the file's PrintLog entry,
        // which the next call then overrides with isDebug.
        FTLoginConfig.load(this.mContext.getApplicationContext());

        SYSAROLog.setDebug(isDebug);
        SYSAROLog.d("版本信息:" + FTLoginConst.VERSION);

        FTLoginUserDB.getInstance().init(this.mContext);
        FTGuestLogin.getInstance().init(this.mContext);
        FTFacebookLogin.getInstance().init(this.mContext);
        isInit = true;
    }

    /**
     * 设置API环境
     * @param type
     *      LOCAL:      本地环境
     *      DEVELOP:    测试环境
     *      PRE_PRODUCT: 预发布环境
     *      PRODUCT:    生产环境
     */
    public void setAPIEnvironment(FTLoginConst.EnvironmentType type) {
        // Stored globally and read by FTLoginConst.getReportHost each time a request URL is built,
        // so it affects only URLs built afterwards. A null type is stored and then throws
        // NullPointerException on the first equals check.
        FTLoginConst.ENVIRONMENT_TYPE_CURRENT = type;
        if(FTLoginConst.ENVIRONMENT_TYPE_CURRENT.equals(FTLoginConst.EnvironmentType.PRE_PRODUCT)) {
            SYSAROLog.d("设置API环境: 预发布");
        } else if(FTLoginConst.ENVIRONMENT_TYPE_CURRENT.equals(FTLoginConst.EnvironmentType.DEVELOP)) {
            SYSAROLog.d("设置API环境: 测试");
        } else if(FTLoginConst.ENVIRONMENT_TYPE_CURRENT.equals(FTLoginConst.EnvironmentType.LOCAL)) {
            SYSAROLog.d("设置API环境: 本地");
        } else {
            SYSAROLog.d("设置API环境: 生产");
        }
    }

    /**
     * 用户登录
     * @param loginType
     *      GUEST: 游客登录
     *      FACEBOOK: FaceBook 登录
     * @param listener 登录结果回调事件
     */
    public void login(FTLoginConst.LoginType loginType, String bindUserId, FTLoginUserListener listener) {
        // Failure is reported through the listener instead of an exception, so listener must be
        // non-null even when the SDK is not initialised.
        if(!isInit) {
            SYSAROLog.d("登录SDK NOT INIT");
            FTLoginUserBean bean = new FTLoginUserBean();
            bean.setCode(-1);
            bean.setDesc("登录SDK 没有初始化");
            listener.onFailed(bean);
            return;
        }

        // Compared with ==, so a null or NONE loginType falls through to the unsupported branch
        // with code 20001 rather than throwing.
        if(loginType == FTLoginConst.LoginType.GUEST) {
            SYSAROLog.d("登录方式 [游客登录]");
            FTGuestLogin.getInstance().login(bindUserId, listener);
        } else if(loginType == FTLoginConst.LoginType.FACEBOOK) {
            SYSAROLog.d("登录方式 [Facebook登录]");
            FTFacebookLogin.getInstance().login(bindUserId, listener);
        } else {
            SYSAROLog.d("登录方式 [不支持]");
            FTLoginUserBean bean = new FTLoginUserBean();
            bean.setCode(20001);
            bean.setDesc("登录方式不支持");
            listener.onFailed(bean);
        }
    }

    /**
     * 用户注销
     * @param listener 注销结果回调事件
     */
    public void logout(FTLogoutUserListener listener) {
        if(!isInit) {
            SYSAROLog.d("登录SDK NOT INIT");
            FTLogoutUserBean bean = new FTLogoutUserBean();
            bean.setCode(-1);
            bean.setDesc("登录SDK没有初始化");
            listener.onFailed(bean);
            return;
        }

        // The handler is chosen by the global LOGIN_TYPE_CURRENT, not by a parameter. It starts as
        // GUEST, so unless something changes it, a logout goes to the guest handler; NONE gives
        // code 20001.
        if(FTLoginConst.LOGIN_TYPE_CURRENT == FTLoginConst.LoginType.GUEST) {
            SYSAROLog.d("注销方式 [游客注销]");
            FTGuestLogin.getInstance().logout(listener);
        } else if(FTLoginConst.LOGIN_TYPE_CURRENT == FTLoginConst.LoginType.FACEBOOK) {
            SYSAROLog.d("注销方式 [Facebook注销]");
            FTFacebookLogin.getInstance().logout(listener);
        } else {
            SYSAROLog.d("注销方式 [不支持]");
            FTLogoutUserBean bean = new FTLogoutUserBean();
            bean.setCode(20001);
            bean.setDesc("注销方式不支持");
            listener.onFailed(bean);
        }
    }

    /**
     * 绑定登录账号与平台账号
     * @param type
     *      FACEBOOK: Facebook平台
     * @param listener 绑定结果回调事件
     */
    public void bindPlatform(FTLoginConst.BindType type, String openId, String sessionId, String bindUserId, FTBindPlatformListener listener) {
        if(!isInit) {
            SYSAROLog.d("登录SDK NOT INIT");
            FTBindPlatformBean bean = new FTBindPlatformBean();
            bean.setCode(-1);
            bean.setDesc("登录SDK没有初始化");
            listener.onFailed(bean);
            return;
        }

        // Facebook is the only bind target, and NONE or null gets code 20001. openId, sessionId
        // and bindUserId are passed to the Facebook handler unchanged.
        if(type == FTLoginConst.BindType.FACEBOOK) {
            SYSAROLog.d("绑定方式 [Facebook绑定]");
            FTFacebookLogin.getInstance().bindPlatform(openId, sessionId, bindUserId, listener);
        } else {
            SYSAROLog.d("绑定方式 [不支持]");
            FTBindPlatformBean bean = new FTBindPlatformBean();
            bean.setCode(20001);
            bean.setDesc("绑定方式不支持");
            listener.onFailed(bean);
        }
    }

    /**
     * 解除绑定平台帐号和登录帐号
     * @param type
     *      FACEBOOK: Facebook解绑
     * @param listener 解绑结果回调事件
     */
    public void unBindPlatform(FTLoginConst.BindType type, String platformOpenId, FTUnBindPlatformListener listener) {
        if(!isInit) {
            SYSAROLog.d("登录SDK NOT INIT");
            FTUnBindPlatformBean bean = new FTUnBindPlatformBean();
            bean.setCode(-1);
            bean.setDesc("登录SDK没有初始化");
            listener.onFailed(bean);
            return;
        }

        // Mirrors bindPlatform: only FACEBOOK is handled, and platformOpenId is passed through as
        // is.
        if(type == FTLoginConst.BindType.FACEBOOK) {
            SYSAROLog.d("解绑方式 [Facebook解绑]");
            FTFacebookLogin.getInstance().unBindPlatform(platformOpenId, listener);
        } else {
            SYSAROLog.d("解绑方式 [不支持]");
            FTUnBindPlatformBean bean = new FTUnBindPlatformBean();
            bean.setCode(20001);
            bean.setDesc("解绑方式不支持");
            listener.onFailed(bean);
        }
    }
}
