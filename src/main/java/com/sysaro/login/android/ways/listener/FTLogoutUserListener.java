/*
 * Receives a logout attempt's outcome as an FTLogoutUserBean, through onSuccess when it succeeded
 * and onFailed otherwise.
 */
package com.sysaro.login.android.ways.listener;

import com.sysaro.login.android.ways.bean.FTLogoutUserBean;

/** The login handlers answer on the main thread; FTLoginSDK answers -1 and 20001 at once, on the calling thread. */
public interface FTLogoutUserListener {
    void onSuccess(FTLogoutUserBean bean);

    void onFailed(FTLogoutUserBean bean);
}
