/*
 * Result of one request: the body on success, or a status code and message on failure.
 */
package com.jalmenex.www.net;

/**
 * 网络请求回调
 */
public interface IFTACallBack<T> {

    void onResponseSuccess(T msg);

    void onResponseError(String statusCode, String statusMessage);
}
