/*
 * Declares a single hook that takes an FtRequest and returns an FtRequest.
 */
package com.welvimex.www.httpcenter;

public interface IFtRequestFilter {
    FtRequest dealWithRequest(FtRequest request);
}
