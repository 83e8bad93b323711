/*
 * Callback for an owned purchases query: either the list of purchase data strings, or a failure
 * return code and message.
 */
package com.welvimex.www.huaweiPay;

import java.util.List;

/**
 * Answer of an owned purchases query: the purchase data JSON strings whose signature checked out.
 */
public interface IObtainOwnedPurchasesListener {
    void onObtain(List<String> inAppPurchaseDataList);

    void onFailed(int returnCode, String errorMsg);
}
