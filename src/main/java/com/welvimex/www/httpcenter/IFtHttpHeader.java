/*
 * FtRetrofit calls getHeader for every new connection, so values may change from one request to
 * the next.
 */
package com.welvimex.www.httpcenter;

import java.util.Map;

/**
 * Headers sent with every request.
 */
public interface IFtHttpHeader {
    Map<String, String> getHeader();
}
