/*
 * Subscription query callback. FTPHttpAgency passes it a {"target":[...]} JSON string or an error
 * code string.
 */
package com.welvimex.www.callbacks;

/**
 * 获取用户订阅商品信息的回调
 */

public interface GetSubsOrdersCallbackForUnity {

    void onSuccess(String targetOrders);

    void onFailed(String code);

}
