/*
 * Receives an unbind attempt's outcome as an FTUnBindPlatformBean, through onSuccess when it
 * succeeded and onFailed otherwise.
 */
package com.sysaro.login.android.ways.listener;

import com.sysaro.login.android.ways.bean.FTUnBindPlatformBean;

/** The login handlers answer on the main thread; FTLoginSDK answers -1 and 20001 at once, on the calling thread. */
public interface FTUnBindPlatformListener {
    void onSuccess(FTUnBindPlatformBean bean);

    void onFailed(FTUnBindPlatformBean bean);
}
