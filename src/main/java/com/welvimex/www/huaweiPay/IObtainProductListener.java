/*
 * Callback for a product info query: either the ProductInfo list, or a failure return code and
 * message.
 */
package com.welvimex.www.huaweiPay;

import com.huawei.hms.iap.entity.ProductInfo;

import java.util.List;

/**
 * Answer of a product info query.
 */
public interface IObtainProductListener {
    void onObtain(List<ProductInfo> list);

    void onFailed(int returnCode, String errorMsg);
}
