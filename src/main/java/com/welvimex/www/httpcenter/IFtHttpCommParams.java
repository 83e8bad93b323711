/*
 * FtRetrofit stores these by group key; getParams supplies each group's key/value pairs.
 */
package com.welvimex.www.httpcenter;

import java.util.Map;

/**
 * A group of parameters added to every request body.
 */
public interface IFtHttpCommParams {
    Map<String, Object> getParams();
}
