/*
 * Mutable holder for a login outcome, filled by setters and passed to FTLoginUserListener's
 * onSuccess or onFailed. No value is validated: each getter returns what its setter last stored,
 * and unset fields keep Java defaults, so code reads 0 and the four strings, openId included, read
 * null.
 */
package com.sysaro.login.android.ways.bean;

/**
 * 登录结果: code 0 on success, with the user the server named, the platform and, for Facebook, the open id.
 */
public class FTLoginUserBean {
    private int code;
    private String desc;
    private String userId;
    private String platform;
    private String openId;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
