/*
 * Payment results and order-verification results each arrive through their own callback carrying a
 * PaymentResult.
 */
package com.welvimex.www.logical;

/**
 * 渠道SDK回调给支付中台的结果
 */
public interface IabCallBack {

    void onPaymentResult(PaymentResult paymentResult);

    void onOrderVerifyResult(PaymentResult paymentResult);
}
