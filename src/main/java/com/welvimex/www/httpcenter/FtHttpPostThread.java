/*
 * Runnable that posts a JSON body: the connection, with its URL and headers, is fixed by
 * FtRetrofit when this object is built, while the body is held by reference until run hands it to
 * doPost.
 */
package com.welvimex.www.httpcenter;

import org.json.JSONObject;

/**
 * Sends the prepared body as JSON by POST and answers the callback on the pool thread.
 */
public class FtHttpPostThread implements Runnable {

    private final FtHttpConnection connection;
    private final JSONObject body;
    private final IFtHttpCallBack callBack;

    public FtHttpPostThread(FtRetrofit retrofit, JSONObject body, Object responseHandler, String transData, int callbackTag, IFtHttpCallBack callBack) {
        // Empty query: POST sends its parameters in the body, not the URL.
        this.connection = retrofit.newConnection(FtHttpConnection.RequestMethod.POST, "", transData);
        this.body = body;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        connection.doPost(body, callBack);
    }
}
