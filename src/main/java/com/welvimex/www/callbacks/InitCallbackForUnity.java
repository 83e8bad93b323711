package com.welvimex.www.callbacks;

/**
 * 初始化结果回调，用于U3D调用
 */

public interface InitCallbackForUnity {

    /**
     * @param result "1"成功，"0"失败
     */
    void onInitResult(String result);
}
