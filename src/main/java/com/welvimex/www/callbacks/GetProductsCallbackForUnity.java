/*
 * String-based product query callback: onProductsInfo delivers the result text, and onFailed
 * carries no reason.
 */
package com.welvimex.www.callbacks;

/**
 * 获取商品详细信息回调函数，用于U3D调用
 */

public interface GetProductsCallbackForUnity {

    void onProductsInfo(String productsInfo);

    void onFailed();

}
