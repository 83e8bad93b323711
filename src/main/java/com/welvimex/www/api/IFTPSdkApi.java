/*
 * Declares the payment API: purchases, reissue of pending purchases, recording consumption,
 * product price and detail queries, and subscription lookups. Most operations come in two forms.
 * One takes typed Java callbacks and lists. The other takes the ForUnity callbacks and JSON
 * strings, so results come back as plain strings. Both forms of pay accept the same product id,
 * type, base price and pass-through extra field.
 */
package com.welvimex.www.api;

import android.app.Activity;

import com.welvimex.www.callbacks.GetProductsCallback;
import com.welvimex.www.callbacks.GetProductsCallbackForUnity;
import com.welvimex.www.callbacks.GetSubsOrdersCallbackForUnity;
import com.welvimex.www.callbacks.PaymentCallback;
import com.welvimex.www.callbacks.PaymentCallbackForUnity;
import com.welvimex.www.callbacks.ReissueCallback;
import com.welvimex.www.callbacks.ReissueCallbackForUnity;

import java.util.List;

public interface IFTPSdkApi {

    /**
     * 购买商品，此方法可以处理普通商品、订阅类商品的购买
     * @param productId 商品Id
     * @param productType 商品类型
     * @param basePrice 商品定价
     * @param extra 透传字段
     * @param paymentCallback 支付结果回调
     */
    void pay(Activity activity, String productId, String productType, int basePrice, String extra, PaymentCallback paymentCallback);

    /**
     * 购买商品，提供给U3D调用
     * @param productId 商品Id
     * @param productType 商品类型
     * @param basePrice 商品定价
     * @param extra 透传字段
     * @param paymentCallback 支付结果回调
     */
    void pay(Activity activity, String productId, String productType, int basePrice, String extra, PaymentCallbackForUnity paymentCallback);

    /**
     * 刷新当前用户的ID
     * @param userId 用户Id
     */
    void updateUserId(String userId);

    /**
     * 刷新商品项
     * @param activity Activity对象
     */
    void reissuePurchase(Activity activity, ReissueCallback reissueCallback);

    /**
     * 刷新商品项,提供给U3D调用
     * @param activity Activity对象
     */
    void reissuePurchase(Activity activity, ReissueCallbackForUnity reissueCallback);

    /**
     * 记录消耗
     * @param productId 商品Id
     * @param isNotifyServer 是否通知服务器同步订单状态
     */
    void finishProduct(String productId, boolean isNotifyServer);

    /**
     * 获取商品项的价格
     * @param activity Activity对象
     * @param productIdsJson 商品Id列表（JSON）
     * @param productType 商品类型
     * @param callback 回调
     */
    void getProductItems(Activity activity, String productIdsJson, String productType, GetProductsCallbackForUnity callback);

    /**
     * List-based counterpart of the JSON-string overload above. It needs no JSON parsing by the
     * caller and delivers results through the typed GetProductsCallback instead of a string.
     */
    void getProductItems(Activity activity, List<String> productIds, String productType, GetProductsCallback callback);

    /**
     * 获取商品项详细信息
     * @param inappIdsJson 一次性商品Id列表（JSON）
     * @param subsIdsJson 订阅类商品Id列表（JSON）
     * @param callback 回调
     */
    void getProductItemsInfo(Activity activity, String inappIdsJson, String subsIdsJson, GetProductsCallbackForUnity callback);

    /**
     * List-based counterpart of getProductItemsInfo above. One-time and subscription product ids
     * stay in separate lists, and results come back through the typed GetProductsCallback.
     */
    void getProductItemsInfo(Activity activity, List<String> inappIds, List<String> subsIds, GetProductsCallback callback);

    /**
     * 获取订阅状态，提供给U3D调用
     * @param callback 回调
     */
    void getSubsOrders(Activity activity, GetSubsOrdersCallbackForUnity callback);

    /**
     * 获取订阅状态
     * @param callback 回调
     */
    void getSubsOrdersInAccount(Activity activity, GetSubsOrdersCallbackForUnity callback);
}
