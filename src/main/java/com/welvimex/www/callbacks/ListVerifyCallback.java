/*
 * Receives the server verification results of several orders in one call.
 */
package com.welvimex.www.callbacks;

import com.welvimex.www.logical.PaymentResult;

import java.util.ArrayList;

/**
 * 多订单服务端验单结果回调
 */

public interface ListVerifyCallback {

    void onOrderVerifyResult(ArrayList<PaymentResult> results);

}
