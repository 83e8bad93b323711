/*
 * The two getSign forms let a signature cover the body alone or the body together with the request
 * URL.
 */
package com.welvimex.www.httpcenter;

import org.json.JSONObject;

/**
 * Signs a request body; the result is sent under getSignName() as a header or a body key.
 */
public interface ISignWayExt {
    String getSign(JSONObject body);

    String getSign(String url, JSONObject body);

    String getSignName();
}
