/*
 * Delivers every reissued order's verification result in one list per call.
 */
package com.welvimex.www.callbacks;

import com.welvimex.www.logical.PaymentResult;

import java.util.ArrayList;

/**
 * 补单结果回调，没有补单数据时为null
 */

public interface ReissueCallback {

    void onReissueVerifyResult(ArrayList<PaymentResult> results);

}
