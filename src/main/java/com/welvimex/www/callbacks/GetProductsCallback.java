/*
 * Receives product details as one map, or a bare onFailed that carries no reason.
 */
package com.welvimex.www.callbacks;

import com.welvimex.www.models.PayProduct;

import java.util.Map;

/**
 * 获取商品详细信息回调函数，key为商品id
 */

public interface GetProductsCallback {

    void onProductsInfo(Map<String, PayProduct> products);

    void onFailed();

}
