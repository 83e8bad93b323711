/*
 * Performs one GET on whatever thread runs it, with the app id in the App-Id header and 10-second
 * connect and read timeouts. A 200 reply hands the trimmed body to onResponseSuccess. Any other
 * status passes the status code and the error body to onResponseError, and an exception passes
 * "-1" with the exception text. The connection is disconnected in every case.
 */
package com.jalmenex.www.net;

import com.jalmenex.www.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * GET 请求, appId 放在请求头 App-Id; 成功时返回体(纯文本)就是神策URL
 */
public class FTAHttpGetRunnable implements Runnable {

    private final String url;
    private final String appId;
    private final IFTACallBack<String> callBack;

    public FTAHttpGetRunnable(String url, String appId, IFTACallBack<String> callBack) {
        this.url = url;
        this.appId = appId;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("App-Id", appId);
            int code = connection.getResponseCode();
            // For non-200 replies HttpURLConnection keeps the body in the error stream, which may
            // be null; read turns null into an empty string.
            InputStream in = code == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
            String body = read(in);
            if (code == HttpURLConnection.HTTP_OK) {
                callBack.onResponseSuccess(body);
            } else {
                LogUtil.e("FTAHttpGet " + url + " code:" + code + " msg:" + body);
                callBack.onResponseError(String.valueOf(code), body);
            }
        } catch (Exception e) {
            LogUtil.e("FTAHttpGet " + url + " e:" + e);
            callBack.onResponseError("-1", String.valueOf(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // read returns -1 at the end of the stream, and the loop stops on that or on a zero
            // count.
            while ((n = input.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // Decoded as UTF-8 and trimmed, so a trailing newline after the URL in the body is
            // dropped.
            return new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
        }
    }
}
