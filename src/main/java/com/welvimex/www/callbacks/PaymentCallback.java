/*
 * Both steps carry a PaymentResult, describing the purchase before and after verification.
 */
package com.welvimex.www.callbacks;

import com.welvimex.www.logical.PaymentResult;

/**
 * 支付结果回调，先回调支付结果，再回调验单结果
 */

public interface PaymentCallback {

    void onPaymentResult(PaymentResult paymentResult);

    void onOrderVerifyResult(PaymentResult paymentResult);

}
