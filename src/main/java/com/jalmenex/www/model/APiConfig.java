/*
 * Holds the tracking server host. getUrl joins host and path with no separator, so paths must
 * start with a slash.
 */
package com.jalmenex.www.model;

/**
 * 数据集成服务端接口配置
 */
public class APiConfig {

    public static String appVersion;

    private static String apiHost = "https://track-api.example";

    public static void setApiHost(String host) {
        apiHost = host;
    }

    static String getUrl(String path) {
        return apiHost + path;
    }
}
