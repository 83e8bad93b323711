/*
 * Immutable record of a sent request, handed to IFtHttpCallBack beside the response; only the body
 * has a getter, and the headers appear only through toString.
 */
package com.welvimex.www.httpcenter;

import java.util.List;
import java.util.Map;

/**
 * A sent request: its headers and its body (for GET, the URL).
 */
public class FtRequest {

    /**
     * Header values are lists because one name may carry several values.
     */
    private final Map<String, List<String>> requestHeaders;
    private final String body;

    public FtRequest(Map<String, List<String>> requestHeaders, String body) {
        this.requestHeaders = requestHeaders;
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    /**
     * True when a request filter stops the request; no filter sets it, so every request is sent.
     */
    public boolean isInterruptHttp() {
        return false;
    }

    @Override
    public String toString() {
        return "FtRequest{headers=" + requestHeaders + ", body=" + body + "}";
    }
}
