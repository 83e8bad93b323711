/*
 * Shared constants and the mutable global state for the API environment and current login type,
 * plus the enums that select them.
 */
package com.sysaro.login.android.config;

public class FTLoginConst {
    public static final String VERSION = "1.2.1";

    public static final String LOGIN_NAME_GUEST = "guest";
    public static final String LOGIN_NAME_FACEBOOK = "facebook";

    // 设置API当前环境
    public static EnvironmentType ENVIRONMENT_TYPE_CURRENT = EnvironmentType.PRODUCT;
    /**
     * Defaults to GUEST and decides which handler FTLoginSDK.logout calls.
     */
    public static LoginType LOGIN_TYPE_CURRENT = LoginType.GUEST;

    /**
     * Chooses the base URL from the current environment on every call. PRODUCT takes the final
     * branch, and each base ends in a slash so callers append a bare path such as auth or login.
     */
    public static String getReportHost() {
        if(ENVIRONMENT_TYPE_CURRENT.equals(EnvironmentType.PRE_PRODUCT)) {
            return "https://stage-auth.example/";
        } else if(ENVIRONMENT_TYPE_CURRENT.equals(EnvironmentType.DEVELOP)) {
            return "https://test-auth.example/";
        } else if(ENVIRONMENT_TYPE_CURRENT.equals(EnvironmentType.LOCAL)) {
            return "http://127.0.0.1:50500/";
        } else {
            return "https://auth.example/";
        }
    }

    public enum EnvironmentType {
        LOCAL,          // 本地环境
        DEVELOP,        // 开发环境
        PRE_PRODUCT,    // 预发布环境
        PRODUCT         // 生产环境
    }

    public enum LoginType {
        NONE,           // 无
        GUEST,          // 游客登录
        FACEBOOK,       // Facebook登录
    }

    public enum BindType {
        NONE,           // 无
        FACEBOOK,       // Facebook绑定
    }
}
