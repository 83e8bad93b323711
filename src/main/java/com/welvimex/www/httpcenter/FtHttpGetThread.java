/*
 * Built on the caller's thread and run later on a pool thread. The constructor turns the body's
 * keys into a URL-encoded query string and asks FtRetrofit for a connection, so URL, headers and
 * timeouts are fixed when the request is queued.
 */
package com.welvimex.www.httpcenter;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Sends the prepared body as the query string of a GET and answers the callback on the pool thread.
 */
public class FtHttpGetThread implements Runnable {

    private final FtHttpConnection connection;
    private final IFtHttpCallBack callBack;

    public FtHttpGetThread(FtRetrofit retrofit, JSONObject body, Object responseHandler, String transData, int callbackTag, IFtHttpCallBack callBack) {
        StringBuilder query = new StringBuilder();
        Iterator<String> keys = body.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // The first key gets '?', later ones '&'; e.g. {a:1, b:"x y"} gives ?a=1&b=x+y, with
            // key order following the JSONObject's iteration.
            query.append(query.length() == 0 ? "?" : "&")
                    .append(URLEncoder.encode(key, StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(body.optString(key), StandardCharsets.UTF_8));
        }
        this.connection = retrofit.newConnection(FtHttpConnection.RequestMethod.GET, query.toString(), transData);
        this.callBack = callBack;
    }

    @Override
    public void run() {
        connection.doGet(callBack);
    }
}
