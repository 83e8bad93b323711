/*
 * Two request methods, each carrying the exact uppercase method string.
 */
package com.welvimex.www.httpcenter;

/**
 * Request method; getValue is handed to HttpURLConnection.setRequestMethod.
 */
public enum FtHttpType {
    GET("GET"), POST("POST");

    private final String value;

    FtHttpType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
