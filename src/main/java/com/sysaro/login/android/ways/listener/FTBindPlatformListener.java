/*
 * Receives a bind attempt's outcome as an FTBindPlatformBean, through onSuccess when it succeeded
 * and onFailed otherwise.
 */
package com.sysaro.login.android.ways.listener;

import com.sysaro.login.android.ways.bean.FTBindPlatformBean;

/** The login handlers answer on the main thread; FTLoginSDK answers -1 and 20001 at once, on the calling thread. */
public interface FTBindPlatformListener {
    void onSuccess(FTBindPlatformBean bean);

    void onFailed(FTBindPlatformBean bean);
}
