/*
 * Mutable holder for a logout outcome passed to FTLogoutUserListener; setters store values
 * unchecked, and unset fields stay at 0 for code and null for desc and userId.
 */
package com.sysaro.login.android.ways.bean;

/**
 * 注销结果: code 0 on success, with the user whose login ended.
 */
public class FTLogoutUserBean {
    private int code;
    private String desc;
    private String userId;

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
}
