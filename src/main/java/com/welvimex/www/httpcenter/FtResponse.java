/*
 * Immutable result handed to IFtHttpCallBack: only the body has a getter, and toString prints
 * every field, including the request body and ext, on one line.
 */
package com.welvimex.www.httpcenter;

import java.util.List;
import java.util.Map;

/**
 * A response: HTTP code (or -101/-102 for a local failure), headers, body, the request body and
 * the caller's pass-through data.
 */
public class FtResponse {

    private final int code;
    private final Map<String, List<String>> responseHeaders;
    private final String body;
    private final String requestBody;
    /**
     * Holds the transData passed to newConnection, returned as is so a callback can tell its calls
     * apart.
     */
    private final String ext;

    public FtResponse(int code, Map<String, List<String>> responseHeaders, String body, String requestBody, String ext) {
        this.code = code;
        this.responseHeaders = responseHeaders;
        this.body = body;
        this.requestBody = requestBody;
        this.ext = ext;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "FtResponse{code=" + code + ", headers=" + responseHeaders + ", body=" + body
                + ", requestBody=" + requestBody + ", ext=" + ext + "}";
    }
}
