/*
 * Supplies the fixed headers for every request: an app id from WELVIMEX.appId and an SDK version
 * string, filled once on the first getInstance call. The map is never rebuilt, so appId must be
 * set before that first call. getHeader returns the same shared map every time.
 */
package com.welvimex.www.http;

import com.welvimex.www.WELVIMEX;
import com.welvimex.www.httpcenter.IFtHttpHeader;

import java.util.HashMap;
import java.util.Map;

public class HttpServiceHeader implements IFtHttpHeader {

    private static HttpServiceHeader mHttpServiceHeader;
    private static Map<String, String> headers = new HashMap<>();

    private HttpServiceHeader() {
    }

    public static synchronized HttpServiceHeader getInstance() {
        if (mHttpServiceHeader == null) {
            mHttpServiceHeader = new HttpServiceHeader();
            HttpServiceHeader.init();
        }
        return mHttpServiceHeader;
    }

    private static synchronized void init() {
        try {
            headers.put("Fotoable-App-ID", WELVIMEX.appId);
            headers.put("Fotoable-Sdk-Version", "6.5.2");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized Map<String, String> getHeader() {
        return headers;
    }

}
