/*
 * A consume answer arrives either as Huawei's result object or as a failure carrying a numeric
 * code and a message.
 */
package com.welvimex.www.huaweiPay;

import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;

/**
 * Answer of a consume request.
 */
public interface IConsumeOwnedPurchaseListener {
    void onConsume(ConsumeOwnedPurchaseResult result);

    void onFailed(int returnCode, String errorMsg);
}
