/*
 * Same two steps as PaymentCallback, with each result passed as text instead of an object.
 */
package com.welvimex.www.callbacks;

/**
 * 支付结果回调，用于U3D调用，参数为PaymentResult的json
 */

public interface PaymentCallbackForUnity {

    void onPaymentResult(String paymentResult);

    void onOrderVerifyResult(String paymentResult);

}
