/*
 * A single completion callback receiving the status code, both request and response records, and
 * any error text.
 */
package com.welvimex.www.httpcenter;

public interface IFtHttpCallBack {
    void onResponse(int httpCode, FtRequest request, FtResponse response, String errMsg);
}
