package com.welvimex.www.http;

import com.welvimex.www.httpcenter.IFtHttpCallBack;
import com.welvimex.www.httpcenter.annotation.HttpCallback;
import com.welvimex.www.httpcenter.annotation.HttpGet;
import com.welvimex.www.httpcenter.annotation.HttpKeyName;
import com.welvimex.www.httpcenter.annotation.HttpPost;
import com.welvimex.www.httpcenter.annotation.RemoveParams;

import org.json.JSONArray;

/**
 * 支付服务接口
 */

public interface WELVIMEXServiceApi {

    //region------------------------------订单相关
    /**
     * 注册订单
     */
    @HttpPost("/payment/order")
    void payOrderRegist(@HttpKeyName("user_id") String user_id,
                        @HttpKeyName("product_id") String product_id,
                        @HttpKeyName("product_type") String productType, @HttpKeyName("price") int price,
                        @HttpKeyName(value = "base_price") int baseprice, @HttpKeyName(value = "currency") String currency_code, @HttpKeyName(value = "ext") String ext,
                        @HttpCallback("") IFtHttpCallBack callBack);

    /**
     * 查询订阅商品
     */
    @HttpGet("/payment/sub_orders")
    @RemoveParams({"device", "appver", "package_name", "system", "time"})
    void getSubOrders(@HttpKeyName("app_id") String appid,
                      @HttpKeyName("user_id") String user_id,
                      @HttpKeyName("payment_type") String paymentType,
                      @HttpCallback("") IFtHttpCallBack callBack);

    /**
     * 按订单Id查询订阅商品
     */
    @HttpPost("/payment/account_sub_orders")
    @RemoveParams({"device", "appver", "package_name", "system", "time", "app_id"})
    void getSubOrdersByOrderIds(@HttpKeyName("order_ids") JSONArray order_ids,
                                @HttpKeyName("payment_type") String paymentType,
                                @HttpCallback("") IFtHttpCallBack callBack);

    //endregion

    //region ------------------------------json 信息上报 部分

    /**
     * token上报(包含用户信息)
     */
    @HttpPost("/payment/check")
    @RemoveParams({"device", "app_id", "appver", "package_name"})
    void verifyOrder(@HttpKeyName(value = "ids") JSONArray ids,
                     @HttpKeyName(value = "order_ids") JSONArray order_ids,
                     @HttpKeyName(value = "tokens") JSONArray tokens,
                     @HttpKeyName(value = "user_ids") JSONArray user_ids,
                     @HttpKeyName(value = "payment_type") String paymentType,
                     @HttpCallback("") IFtHttpCallBack callBack);

    //endregion

    //region ---------状态上报部分
    @HttpPost("/payment/batch/status")
    @RemoveParams({"device", "appver", "package_name", "system", "time"})
    void updateStatusOrders(@HttpKeyName(value = "orders") JSONArray jsonOrderUpdate,
                            @HttpCallback("") IFtHttpCallBack callBack);
    //endregion


}
