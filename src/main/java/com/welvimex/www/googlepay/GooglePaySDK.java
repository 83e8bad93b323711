/*
 * Connects the shared payment flow to Google Play Billing through one lazily created instance. pay
 * checks the request, marks a purchase in progress, fills orderInfo and calls buyProduct, which
 * looks up the product, inspects purchases already on the account and either reports an unfinished
 * one or registers a pre-order; startPayFlow then opens the billing sheet with the stored
 * skuDetails. Google returns the outcome to onPurchasesUpdated, which passes each purchase to
 * handlePurchase for checking, reporting and saving, and thirdPartyOrderFulfillment later consumes
 * or acknowledges it by token. Every Billing call waits for startServiceConnection, and the
 * inProcess flag keeps purchases from overlapping.
 */
package com.welvimex.www.googlepay;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.welvimex.www.WELVIMEX;
import com.welvimex.www.callbacks.GetProductsCallback;
import com.welvimex.www.callbacks.GetSubsOrdersCallbackForUnity;
import com.welvimex.www.callbacks.ListVerifyCallback;
import com.welvimex.www.db.FTPDBUtil;
import com.welvimex.www.http.FTPHttpAgency;
import com.welvimex.www.logical.AFtPaySDK;
import com.welvimex.www.logical.FTPConstant;
import com.welvimex.www.logical.IabCallBack;
import com.welvimex.www.logical.PaymentResult;
import com.welvimex.www.logical.PaymentStatusCode;
import com.welvimex.www.models.FTPConfig;
import com.welvimex.www.models.FtOrder;
import com.welvimex.www.models.PayProduct;
import com.welvimex.www.utils.LogUtil;
import com.welvimex.www.utils.ThirdTrackUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * google支付来啦
 */
public class GooglePaySDK extends AFtPaySDK implements PurchasesUpdatedListener, Application.ActivityLifecycleCallbacks {
    /**
     * Labels returned by each connection task's actionName; startServiceConnection writes them
     * into logs and tracking events, so a connection trace names the operation that was waiting
     * for the client.
     */
    public static final String action_GetProduckTask = "GetProduckTask Class";
    public static final String action_buyProduct = "预订单";
    public static final String action_consumePurchase = "消耗_默认";
    public static final String action_getProductInfo = "商品详情";
    public static final String action_pay = "调用google pay接口";
    public static final String action_queryMissOrders = "查询_初始化下未消耗订单";
    public static final String action_querySubsPurchases = "查询_订阅订单信息";
    public static final String action_thirdPartyOrderFulfillment = "消耗_finish";

    /**
     * Log prefix built from the runtime class's simple name in brackets and prepended to this
     * class's log lines.
     */
    private String TAG = "【" + this.getClass().getSimpleName() + "】";
    /**
     * Created by the first getInstance call and then reused, so the billing client, the current
     * order, skuDetails and the in-progress flag are shared by every caller.
     */
    private static GooglePaySDK instance = null;//单例

    /**
     * Built on first use inside startServiceConnection with this object as the purchases listener;
     * code that uses it directly, such as querySkuDetailsAsync, must run after a connection task
     * has created it.
     */
    private BillingClient mBillingClient;

    /**
     * Product details found by the latest buyProduct lookup; startPayFlow hands them to
     * launchPurchase, so the lookup must finish before the billing sheet opens. buyProduct resets
     * it to null before each search, so a product missing from Google cannot inherit an earlier
     * product's details.
     */
    private SkuDetails skuDetails;

    /**
     * True from startPurchase until endPurchase; pay refuses a new purchase while it is set.
     * Besides pay, the billing proxy activity's creation sets it and its destruction clears it,
     * through the lifecycle callbacks.
     */
    private boolean inProcess = false;

    private GooglePaySDK() {

    }

    /**
     * Returns the single shared instance, creating it on the first call.
     */
    public static GooglePaySDK getInstance() {
        if (instance == null) {
            instance = new GooglePaySDK();
        }
        return instance;
    }

    @Override
    public String getPlatform() {
        return FTPConstant.PlatformName.Google.getName();
    }

    @Override
    public int getPlatformCode() {
        return FTPConstant.PlatformName.Google.getCode();
    }

    /**
     * Runs after super.init: starts the query for purchases left unfinished on the account,
     * registers the lifecycle callbacks that follow the billing proxy activity, then sets isInit
     * and reports success. The miss-order query does its work in the connection callback, so the
     * success report can come before it; getProductItems and getSubsOrdersInAccount check isInit()
     * before doing anything.
     */
    @Override
    public void init(Activity activity) {
        super.init(activity);
        LogUtil.d(TAG + "<init>");
        queryGoogleMissOrders();

        /** 日志 ******/
        LogUtil.sendMessageReceiver(getPlatform() + "初始化成功");

        activity.getApplication().registerActivityLifecycleCallbacks(this);

        isInit = true;

        callBackInitResult(true, "");//初始化回调结果
    }

    /**
     * Maps an incoming product type to a Billing SKU type: "subs" and "inapp" pass through, "2"
     * becomes "subs", and every other value, such as "1" or "", becomes "inapp". A null type
     * throws NullPointerException at the first equals call.
     */
    public static String convertProductType(String ptype) {
        // inapp -  一次性商品
        // subs -  订阅类商品
        if (ptype.equals("subs") || ptype.equals("inapp")) {
            return ptype;
        }
        else if (ptype.equals("2")) {
            return "subs";
        }
        return "inapp";
    }

    /**
     * Starts a purchase. Requests are rejected before any Billing work when ext is longer than
     * 1024 characters or base_price is zero or less; both failures go through onPayFailed, whose
     * override here also clears inProcess. Only after these checks is the purchase marked in
     * progress and orderInfo rebuilt, so the rest of the flow reads the product, price, ext and
     * type from orderInfo and paymentResult.
     */
    @Override
    public void pay(Activity activity, String productID, String productType, int base_price, String ext, IabCallBack mCallback) {
        LogUtil.d(TAG + "<pay>");

        // Checked before the callback and paymentResult are replaced, so a rejected call leaves the
        // flow already in progress untouched and is answered on its own callback.
        if (inPurchasing()) {
            LogUtil.i(TAG + "<buyProduct> 上次购买流程未结束");
            PaymentResult busy = new PaymentResult();
            busy.setExt(ext);
            busy.setProductID(productID);
            busy.setUserID(WELVIMEX.getUserId());
            busy.setStatus("2");
            busy.setErrorCode(PaymentStatusCode.INAPP_INPROGRESS_ERROR + "");
            busy.setErrorDesc("上笔支付还未结束");
            mCallback.onPaymentResult(busy);
            return;
        }
        super.pay(activity, productID, productType, base_price, ext, mCallback);

        // Rebuilt for every accepted call, so later failure reports and tracking events refer to
        // this product and ext rather than the previous purchase.
        paymentResult = new PaymentResult();
        paymentResult.setExt(ext);
        paymentResult.setProductID(productID);
        paymentResult.setUserID(WELVIMEX.getUserId());
        paymentResult.base_price = base_price;
        paymentResult.setStatus("2");
        paymentResult.setProductType(convertProductType(productType));

        /** 透传 tip+ext*/
        if (!TextUtils.isEmpty(ext)) {
            if (ext.length() > 1024) {
                onPayFailed(PaymentStatusCode.ERROR_EXT, "This identifier is limited to 64 characters");
                return;
            }
        }

        /** 判断base_price **/
        if (base_price <= 0) {
            onPayFailed(PaymentStatusCode.ERROR_EXT_BASEPRICE, "商品价格需大于0");
            return;
        }

        /** 创建订单 **/
        startPurchase();
        // orderInfo carries status "2" until a Google result changes it; buyProduct and
        // launchPurchase read the product, type, user and payload back from this object.
        orderInfo = new FtOrder();
        orderInfo.setUser_id(WELVIMEX.USER_ID);
        orderInfo.setProduct_id(productID);
        orderInfo.setBase_price(base_price);
        orderInfo.setPayload(ext);
        orderInfo.setType(convertProductType(productType));
        orderInfo.setChannel(getPlatform());
        orderInfo.setStatus("2");

        /** 日志 **/
        ThirdTrackUtil.getInstance().trackSuccessful(
                "PayBegin",
                paymentResult
        );

        /** 发起预定单 **/
        buyProduct(productID,orderInfo.getProductType());
    }

    /**
     * 查询订单 主要用于初始化
     */
    public void queryGoogleMissOrders() {
        // Records purchases that Google still holds as bought but the flow did not finish.
        // One-time products are saved whenever purchased; subscriptions only while purchased and
        // not yet acknowledged. Pending purchases are ignored. Prices of 0 and an empty currency
        // are passed so saveMissPurchase copies them from a matching local order when one exists.
        // Nothing happens when the connection result is not OK.
        LogUtil.d(TAG + "<queryGoogleMissOrders>");
        startServiceConnection(new IExecuteAfterConnectionTask() {

            @Override
            public void run(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // queryPurchases returns its result directly, so both lists are read inside
                    // the connection callback before anything is saved.
                    Purchase.PurchasesResult inappresult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    Purchase.PurchasesResult subsresult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);

                    if (inappresult != null && inappresult.getPurchasesList() != null && inappresult.getPurchasesList().size() > 0) {
                        for (Purchase purchase : inappresult.getPurchasesList()) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                saveMissPurchase(0, 0, "", BillingClient.SkuType.INAPP, purchase);
                            }
                        }
                    }
                    if (subsresult != null && subsresult.getPurchasesList() != null && subsresult.getPurchasesList().size() > 0) {
                        for (Purchase purchase : subsresult.getPurchasesList()) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                    && !purchase.isAcknowledged()) {
                                saveMissPurchase(0, 0, "", BillingClient.SkuType.SUBS, purchase);
                            }
                        }
                    }
                }

            }

            @Override
            public String actionName() {
                return action_queryMissOrders;
            }
        });
    }

    /**
     * 保存
     *
     * @param price 商品价格
     * @param type  商品类型
     */
    private void saveMissPurchase(
            int basePrice,
            int price,
            String currency_code,
            String type,
            Purchase purchase
    ) {
        // Saves a purchase that Google reports but the current flow did not complete, as a new
        // local order with status "1". A local order is looked up first by pre-order id, then as
        // the last listed order of the current user for the purchase's first SKU; its user,
        // prices, currency and payload fill any value passed as 0 or empty or missing from Google.
        // Null or non-PURCHASED purchases are ignored, and any exception is printed and swallowed
        // so a caller's loop continues.
        LogUtil.d(TAG + "<saveMissPurchase>");
        if (purchase == null) {
            return;
        }
        if (Purchase.PurchaseState.PURCHASED != purchase.getPurchaseState()) {
            return;
        }

        String preOrderId = null;
        String userId = "";
        String profileId = null;
        try {
            AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
            preOrderId = identifiers == null ? null : identifiers.getObfuscatedAccountId();
            profileId = identifiers == null ? null : identifiers.getObfuscatedProfileId();
            // The account id launchPurchase sets has the form "preOrderId,userId", e.g. "P100,U7"
            // splits into preOrderId "P100" and userId "U7". Without a comma the whole value stays
            // the pre-order id and userId stays empty.
            if (!TextUtils.isEmpty(preOrderId) && preOrderId.contains(",")) {
                String[] strings = preOrderId.split(",");
                preOrderId = strings[0];
                userId = strings[1];
                LogUtil.i(TAG + "<saveMissPurchase> google 查询到透传的 用户id = " + userId);
            }
            LogUtil.i(TAG + "<saveMissPurchase> google 查询到透传的 预订单号 = " + preOrderId);
            LogUtil.i(TAG + "<saveMissPurchase> google 查询到透传的 数据 = " + profileId);

            // Falls back to the last listed order of the user and product only when no order
            // matches the pre-order id, including when that id is null.
            FtOrder ftOrder = FTPDBUtil.getInstance().selectOrderByPOrderId(preOrderId);
            if (ftOrder == null) {
                // Only the first SKU of the purchase is compared, here and in the fields below.
                ArrayList<FtOrder> orders = FTPDBUtil.getInstance().selectOrderByUserIdAndProductId(WELVIMEX.USER_ID, purchase.getSkus().get(0));
                if (orders.size() > 0) {
                    LogUtil.i(TAG + "<saveMissPurchase> 本地存在相同的用户id的未消耗订单 ");
                    ftOrder = orders.get(orders.size() - 1);
                }
            }

            FtOrder missOrder = new FtOrder();
            missOrder.setP_order_id(preOrderId);
            missOrder.setStatus("1");
            missOrder.setProduct_id(purchase.getSkus().get(0));
            // User id precedence: the one carried in the account id, then the matched local
            // order's, then the current global user id. The same rule is repeated for the tracking
            // result below so both records agree.
            missOrder.setUser_id(TextUtils.isEmpty(userId) ? (ftOrder == null ? WELVIMEX.USER_ID : ftOrder.getUser_id()) : userId);
            missOrder.setC_order_id(purchase.getOrderId());
            missOrder.setC_original_json(purchase.getOriginalJson());
            missOrder.setC_token(purchase.getPurchaseToken());
            missOrder.setChannel(getPlatform());
            // Passed values win unless they are 0 or empty and a local order was found; e.g.
            // basePrice 0 with a local order priced 500 saves 500, while basePrice 0 with no local
            // order saves 0.
            missOrder.setBase_price(basePrice == 0 && null != ftOrder ? ftOrder.getBase_price() : basePrice);
            missOrder.setPrice(price == 0 && null != ftOrder ? ftOrder.getPrice() : price);
            missOrder.setCurrency_code(TextUtils.isEmpty(currency_code) && null != ftOrder ? ftOrder.getCurrency_code() : currency_code);
            // Payload precedence: the profile id from Google, else the local order's payload, else
            // the empty string.
            missOrder.setPayload(TextUtils.isEmpty(profileId) ? (null == ftOrder ? "" : ftOrder.getPayload()) : profileId);
            missOrder.setType(type);
            // Saved as a separate record with status "1"; the local order found above is only
            // read, not changed here.
            missOrder.save2db();

            PaymentResult missResult = new PaymentResult();
            missResult.setOrderID(purchase.getOrderId());
            missResult.setId(preOrderId);
            missResult.setStatus("1");
            missResult.setProductID(purchase.getSkus().get(0));
            missResult.setExt(TextUtils.isEmpty(profileId) ? (null == ftOrder ? "" : ftOrder.getPayload()) : profileId);
            missResult.setPaymentType(type);
            missResult.setUserID(TextUtils.isEmpty(userId) ? (ftOrder == null ? WELVIMEX.USER_ID : ftOrder.getUser_id()) : userId);
            missResult.setGooglePurchaseToken(purchase.getPurchaseToken());

            /** 日志 ******/
            ThirdTrackUtil.getInstance().trackSuccessful ( "SdkPayConsumeNo", missResult);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 制作google paymentresult
     *
     * @return
     */
    private PaymentResult makeGooglePaymentResult(Purchase purchase, PaymentResult paymentResult) {
        // Builds a fresh result from a Google purchase for the PayResult tracking event, without
        // changing the active paymentResult. Status becomes "1" for PURCHASED and "6" for PENDING
        // and stays unset for other states; the user id stays empty when the account id has no
        // comma. Only the tracking id is copied from the active result, so the event joins that
        // payment's trail. Exceptions while reading the purchase are swallowed and the partly
        // filled result is still returned.
        LogUtil.d(TAG + "<makeGooglePaymentResult>");

        if (purchase == null
                && purchase.getAccountIdentifiers() == null
                ) {
            return null;
        }

        PaymentResult googleResult = new PaymentResult();
        try {
            String preOrderId = null;
            String userId = "";
            String profileId = null;

            AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
            preOrderId = identifiers == null ? null : identifiers.getObfuscatedAccountId();
            profileId = identifiers == null ? null : identifiers.getObfuscatedProfileId();

            if (!TextUtils.isEmpty(preOrderId) && preOrderId.contains(",")) {
                String[] strings = preOrderId.split(",");
                preOrderId = strings[0];
                userId = strings[1];
                LogUtil.d(TAG + "<makeGooglePaymentResult> google 查询到透传的 用户id = " + userId);
            }

            googleResult.setOrderID(purchase.getOrderId());
            googleResult.setId(preOrderId);
            googleResult.setExt(profileId);
            googleResult.setUserID(userId);
            googleResult.setProductID(purchase.getSkus().get(0));
            googleResult.setGooglePurchaseToken(purchase.getPurchaseToken());

            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                googleResult.setStatus("1");
            }
            else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                googleResult.setStatus("6");
            }

            if (paymentResult != null) {
                googleResult.setSdk_payment_track_id(paymentResult.getSdk_payment_track_id());
            }
        } catch (Exception e) {

        }

        return googleResult;
    }

    /** GOOGLE DEFINE **/
    interface IExecuteAfterConnectionTask {
        /**
         * Short label for logs and tracking only; it does not change how the task runs.
         */
        String actionName();

        /**
         * Receives an OK result built locally when the client was already ready, otherwise the
         * setup result from Google, which may be a failure; it is not called when the service
         * disconnects.
         */
        void run(BillingResult billingResult);
    }

    /**
     * Receives the consume or acknowledge result, or the failed connection result when the client
     * could not connect.
     */
    interface IExecuteAfterConsume {
        void run(BillingResult billingResult);
    }

    /**
     * Receives Google's product query result; skuDetailsList can be null, which buyProduct checks.
     */
    interface IExecuteAfterQuerySkuDetails {
        void run(BillingResult billingResult, List<SkuDetails> skuDetailsList);
    }

    /** GOOGLE SERVICE **/
    private synchronized void startServiceConnection(final IExecuteAfterConnectionTask executeOnConnection) {
        // Runs a task once the billing client can be used. The client is built on first need with
        // pending purchases enabled and this object as the purchase listener. A ready client runs
        // the task at once on the caller's thread with a locally built OK result; otherwise a
        // connection is started and the task runs from onBillingSetupFinished. The method is
        // synchronized on the instance, so two callers cannot both build a client, but the task
        // itself may run later on another thread.
        if (executeOnConnection != null) {
            LogUtil.v(TAG + "<google service> " + executeOnConnection.actionName());
        }

        if (mBillingClient == null) {
            /** 日志 **/
            ThirdTrackUtil.getInstance().track(
                    "SdkGoogleServives",
                    true,
                    "",
                    "BillingClient is null",
                    paymentResult,
                    executeOnConnection == null ? "" : executeOnConnection.actionName()
            );
            LogUtil.v(TAG + "<google service> " + "BillingClient is null");
            // enablePendingPurchases lets Google return PENDING purchases, which buyProduct
            // answers with a new pre-order and handlePurchase records as state "6".
            mBillingClient = BillingClient.newBuilder(activity)
                    .enablePendingPurchases().setListener(this).build();//支持尚未完成处理的购买
        }

        if (mBillingClient.isReady()) {
            LogUtil.v(TAG + "<google service> " + executeOnConnection.actionName() + " is Ready");
            if (executeOnConnection != null) {
                // A synthesized OK result stands in for a setup result, so every task checks the
                // response code the same way whether or not a connection was needed.
                BillingResult.Builder resultBuilder = BillingResult.newBuilder();
                resultBuilder.setDebugMessage("OK");
                resultBuilder.setResponseCode(BillingClient.BillingResponseCode.OK);
                executeOnConnection.run(resultBuilder.build());
            }
            return;
        }

        /** 日志 **/
        ThirdTrackUtil.getInstance().track(
                "SdkGoogleServives",
                true,
                "",
                "BillingClient no Ready",
                paymentResult,
                executeOnConnection == null ? "" : executeOnConnection.actionName()
        );

        // startConnection returns at once; the task runs only when setup finishes.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                /** 日志 **/
                ThirdTrackUtil.getInstance().track(
                        "SdkGoogleServives",
                        true,
                        "",
                        "",
                        paymentResult,
                        executeOnConnection == null ? "" : String
                                .format("%s connecting, code is %s", executeOnConnection.actionName(), billingResult == null ? "" : billingResult.getResponseCode())
                );
                LogUtil.v(TAG + "<google service> " + String.format("%s connecting, code is %s", executeOnConnection.actionName(), billingResult != null ? billingResult.getResponseCode() : ""));
                // The setup result is passed on unchanged, so each task must handle non-OK codes
                // itself.
                if (executeOnConnection != null) {
                    executeOnConnection.run(billingResult);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect only logs and tracks; the waiting task is not run, and a later
                // startServiceConnection call starts a new connection because the client then
                // reports not ready.
                LogUtil.e(TAG + "<google service> " + executeOnConnection.actionName() + " disconnect");
                /** 日志 **/
                ThirdTrackUtil.getInstance().track(
                        "SdkGoogleServives",
                        false,
                        "",
                        executeOnConnection == null ? "" : executeOnConnection.actionName() + " BillingClient onBillingServiceDisconnected",
                        paymentResult
                );
            }
        });

    }

    /** PAY **/
    protected void buyProduct(final String productId, final int productType) {
        // Decides whether a new pre-order is needed before Google's sheet opens. After connecting
        // it looks up the product's details and price, then checks purchases on the account: an
        // acknowledged subscription to the same product fails with PAYMENT_EXIST_SUBS; no purchase
        // of this product, or a PENDING one, leads to orderRegist; a PURCHASED one is either
        // reported as success and verified, or, when no local order knows it, consumed before a
        // new pre-order. orderRegist returning false fails the payment.
        LogUtil.d(TAG + "<buyProduct>");

        /** 日志 ******/
        ThirdTrackUtil.getInstance().trackSuccessful(
                "PayProductRequest",
                paymentResult
        );

        startServiceConnection(new IExecuteAfterConnectionTask() {

            @Override
            public void run(BillingResult billingResult) {

                // The order may have been cleared between pay and the connection callback; failing
                // here through onPayFailed also clears inProcess.
                if (orderInfo == null || paymentResult == null) {
                    onPayFailed(PaymentStatusCode.CLIENT_ORDERREGIST_ERROR, "An exception occurred before order register, class is null");
                    return;
                }

                // Connection failure ends the purchase and reports INVENTORY_FAILED straight to
                // payCallback with Google's debug message.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    /** 日志 ******/
                    ThirdTrackUtil.getInstance().trackFailed(
                            "PayProductResponse",
                            paymentResult,
                            billingResult.getResponseCode() + "",
                            "ServiceConnection failed"
                    );
                    endPurchase();
                    paymentResult.setErrorCode(PaymentStatusCode.INVENTORY_FAILED + "");
                    paymentResult.setErrorDesc(billingResult.getDebugMessage());
                    paymentResult.setStatus("2");
                    payCallback.onPaymentResult(paymentResult);

                    return;
                }

                try {
                    /** 发起预定单请求 **/
                    querySkuDetailsAsync(orderInfo.getType(), Collections.singletonList(orderInfo.getProduct_id()), new IExecuteAfterQuerySkuDetails() {

                        @Override
                        public void run(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                            // If the order state is gone by the time Google answers, the query
                            // result is dropped without a callback.
                            if (orderInfo == null || paymentResult == null){
                                return;
                            }

                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {

                                /** 日志 ******/
                                ThirdTrackUtil.getInstance().trackFailed(
                                        "PayProductResponse",
                                        paymentResult,
                                        billingResult.getResponseCode() + "",
                                        "google pay BillingClient is Failed"
                                );

                                onPayFailed(PaymentStatusCode.INVENTORY_SKU_NOTFOUND, "google服务失败");
                                return;
                            }

                            if (skuDetailsList == null) {
                                /** 日志 ******/
                                ThirdTrackUtil.getInstance().trackFailed(
                                        "PayProductResponse",
                                        paymentResult,
                                        billingResult.getResponseCode() + "",
                                        "google商品列表为空"
                                );

                                onPayFailed(PaymentStatusCode.INVENTORY_SKU_NOTFOUND, "google商品列表为空");
                                return;
                            }

                            /** 获取商品信息成功 ******/
                            skuDetails = null;
                            for (SkuDetails details : skuDetailsList) {
                                String sku = details.getSku();
                                LogUtil.v("<buyProduct> 商品详情：" + sku);
                                if (orderInfo.getProduct_id().equals(sku)) {
                                    skuDetails = details;
                                }
                            }

                            /** 发起预定单 **/
                            if (skuDetails == null) {//means not found purchase(skuDetails) in google play
                                LogUtil.i(TAG + "<buyProduct> 未查到 " + productId + " 的商品详情，支付失败！");
                                /** 日志 ******/
                                ThirdTrackUtil.getInstance().trackFailed(
                                        "PayProductResponse",
                                        paymentResult,
                                        "",
                                        "Google sku not found. Payment cancelled"
                                );

                                onPayFailed(PaymentStatusCode.INVENTORY_SKU_NOTFOUND, "未在google play中配置：" + orderInfo.getProduct_id());
                                return;
                            }

                            /** 日志 ******/
                            ThirdTrackUtil.getInstance().track(
                                    "PayProductResponse",
                                    true,
                                    "",
                                    "",
                                    paymentResult,
                                    skuDetails.getPriceAmountMicros() / 1000000 + ""
                            );

                            // Converts micros to hundredths of the currency unit by integer
                            // division, e.g. 4990000 micros becomes 499 and 1234567 becomes 123.
                            // The tracking value above uses whole units the same way, so 4990000
                            // is logged as 4.
                            int p_price = Math.round(skuDetails.getPriceAmountMicros() / 10000);//微单位转为分
                            String currency_code = skuDetails.getPriceCurrencyCode();

                            orderInfo.setPrice(p_price);
                            orderInfo.setCurrency_code(currency_code);

                            paymentResult.price = p_price;
                            paymentResult.currency = currency_code;

                            /** 查询google已购订单 该商品没有未消耗订单 可以购买 **/
                            Purchase.PurchasesResult purchaseResult = null;
                            // One-time products only need the list for the checks below;
                            // subscriptions are first scanned for an acknowledged purchase of the
                            // same product, which ends the flow as already owned. The type
                            // comparison ignores case.
                            if (BillingClient.SkuType.INAPP.equalsIgnoreCase(orderInfo.getType())) {
                                purchaseResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                            }
                            else {
                                purchaseResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                                /* 已存在 直接失败 回调已购买 **/
                                for (Purchase purchase : purchaseResult.getPurchasesList()) {
                                    if (purchase.isAcknowledged() && orderInfo.getProduct_id().equals(purchase.getSkus().get(0))) {
                                        LogUtil.v(TAG + "<buyProduct> 已购买该订阅商品，支付失败！");

                                        // paymentResult takes the order's user, pre-order id and
                                        // payload before onPayResult reports the existing
                                        // subscription with outcome "2".
                                        paymentResult.setStatus("1");
                                        paymentResult.setUserID(orderInfo.getUser_id());
                                        paymentResult.setId(orderInfo.getP_order_id());
                                        paymentResult.setExt(orderInfo.getPayload());

                                        endPurchase();
                                        onPayResult("2", PaymentStatusCode.PAYMENT_EXIST_SUBS, "已购买该订阅商品，支付失败！");
                                        return;
                                    }
                                }
                            }

                            // An empty list means nothing on the account can block the purchase,
                            // so a pre-order is registered; a false return from orderRegist fails
                            // the payment and clears inProcess.
                            if (null != purchaseResult
                                    && null != purchaseResult.getPurchasesList()
                                    && purchaseResult.getPurchasesList().size() == 0
                                    ){
                                LogUtil.v(TAG + "<buyProduct> 不存在未消耗的订单，发起预订单请求");
                                if (!orderRegist()) {
                                    onPayFailed(PaymentStatusCode.CLIENT_REQUEST_ERROR, "预订单请求失败");
                                }
                                return;//预订单请求结束
                            }

                            /** 查找该商品的未消耗订单 **/
                            Purchase purchaseSku = null;
                            // Keeps the last purchase whose first SKU matches, compared
                            // case-insensitively, unlike the case-sensitive SKU match in the
                            // details loop above.
                            for (Purchase purchase : purchaseResult.getPurchasesList()) {
                                if (!orderInfo.getProduct_id().equalsIgnoreCase(purchase.getSkus().get(0))) continue;
                                purchaseSku = purchase;
                            }
                            if (purchaseSku == null) {
                                LogUtil.v(TAG + "<buyProduct> 不存在 " + orderInfo.getProduct_id() + " 未消耗的订单，发起预订单请求");
                                if (!orderRegist()) {
                                    onPayFailed(PaymentStatusCode.CLIENT_REQUEST_ERROR, "预订单请求失败");
                                }
                                return;//预订单请求结束
                            }

                            /** 存在PENDING订单 **/
                            if(purchaseSku.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                LogUtil.d(TAG + "<buyProduct> 存在PENDING订单，直接发起预订单请求");
                                if (!orderRegist()) {
                                    onPayFailed(PaymentStatusCode.CLIENT_REQUEST_ERROR, "预订单请求失败");
                                }
                                return;
                            }

                            LogUtil.v(TAG + "<buyProduct> 存在未消耗的订单，商品ID： " + purchaseSku.getSkus().get(0) + " | google订单号：" + purchaseSku.getOrderId() + " | 订单状态：" + purchaseSku.getPurchaseState());
                            // A purchase without account identifiers gives empty ids, so it takes
                            // the later branch that relies on the local database.
                            String preOrderId = purchaseSku.getAccountIdentifiers() == null ? "" : purchaseSku.getAccountIdentifiers().getObfuscatedAccountId();
                            String profileId = purchaseSku.getAccountIdentifiers() == null ? "" : purchaseSku.getAccountIdentifiers().getObfuscatedProfileId();
                            String userId = "";
                            if (preOrderId.contains(",")) {
                                String[] strings = preOrderId.split(",");
                                preOrderId = strings[0];
                                userId = strings[1];
                                LogUtil.v(TAG + "<buyProduct> google 查询到透传的 用户id = " + userId);
                            }
                            LogUtil.v(TAG + "<buyProduct> google 查询到透传的 预订单号 = " + preOrderId);

                            // A user id in the account id means the purchase was launched with the
                            // "preOrderId,userId" form set in launchPurchase. The purchase is
                            // first saved as a miss order using the current product price and
                            // type, then the local order with that pre-order id is looked up to
                            // mark it paid and fill paymentResult.
                            if (!TextUtils.isEmpty(userId)) {
                                LogUtil.d(TAG + "<buyProduct> 6.2.0(含)以上新逻辑");

                                /** 扔进数据库 **/
                                saveMissPurchase( Math.round(skuDetails.getPriceAmountMicros() / 10000), orderInfo.getPrice(), skuDetails.getPriceCurrencyCode(), skuDetails.getType(), purchaseSku);
                                FtOrder ftOrder = FTPDBUtil.getInstance().selectOrderByPOrderId(preOrderId);

                                if (purchaseSku.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    if (ftOrder != null) {
                                        ftOrder.setStatus("1");
                                        ftOrder.save2db();
                                    }

                                    paymentResult.setStatus("1");
                                    paymentResult.setUserID(ftOrder.getUser_id());
                                    paymentResult.setId(ftOrder.getP_order_id());
                                    paymentResult.setExt(ftOrder.getPayload());
                                    paymentResult.setOrderID(ftOrder.getC_order_id());
                                    paymentResult.setGooglePurchaseToken(ftOrder.getC_token());

                                    LogUtil.d(TAG + "<buyProduct> 存在未消耗的PURCHASED订单");

                                    /** 流程结束 **/
                                    endPurchase();

                                    /** 日志 ******/
                                    ThirdTrackUtil.getInstance().trackSuccessful(
                                            "SdkPayCheckRequestNoFinish",
                                            paymentResult
                                    );

                                    onPayResult("1", PaymentStatusCode.PAYMENT_SUCCESS, "支付成功：未消耗的PURCHASED订单");

                                    // This no-argument verifyPurchase comes from the shared flow
                                    // and is a different method from the private
                                    // verifyPurchase(Purchase) signature check below.
                                    verifyPurchase();
                                }

                                return;
                            }

                            LogUtil.d(TAG + "<buyProduct> 6.2.0(含)以下，老版逻辑");
                            // Purchases without a user id in the account id are matched only by
                            // pre-order id in the local database.
                            FtOrder ftOrder = FTPDBUtil.getInstance().selectOrderByPOrderId(preOrderId);
                            if (ftOrder == null) {
                                LogUtil.d(TAG + "<buyProduct> 本地不存在该未消耗订单，直接消耗，发起预订单请求");
                                PaymentResult unknownOrderResult = new PaymentResult();
                                unknownOrderResult.setOrderID(purchaseSku.getOrderId());
                                unknownOrderResult.setId(preOrderId);
                                unknownOrderResult.setExt(profileId);
                                unknownOrderResult.setUserID(WELVIMEX.getUserId());
                                unknownOrderResult.setProductID(purchaseSku.getSkus().get(0));

                                /** 日志 ******/
                                ThirdTrackUtil.getInstance().trackSuccessful(
                                        "SdkPayConsumeNoExistOrder",
                                        unknownOrderResult
                                );

                                // The consume callback is empty, so orderRegist below runs without
                                // waiting for the consume to finish or checking its result.
                                consumePurchase(purchaseSku, orderInfo.getType(), new IExecuteAfterConsume() {
                                    @Override
                                    public void run(BillingResult billingResult) {

                                    }
                                });

                                if (!orderRegist()) {
                                    onPayFailed(PaymentStatusCode.CLIENT_REQUEST_ERROR, "预订单请求失败");
                                }
                                return;
                            }

                            // A known local order with a PURCHASED purchase is marked paid and
                            // reported as a success, as in the branch above.
                            if (purchaseSku.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if (ftOrder != null) {
                                    ftOrder.setStatus("1");
                                    ftOrder.save2db();
                                }

                                paymentResult.setStatus("1");
                                paymentResult.setUserID(ftOrder.getUser_id());
                                paymentResult.setId(ftOrder.getP_order_id());
                                paymentResult.setExt(ftOrder.getPayload());
                                paymentResult.setOrderID(ftOrder.getC_order_id());
                                paymentResult.setGooglePurchaseToken(ftOrder.getC_token());

                                LogUtil.d(TAG + "<buyProduct> 存在未消耗的PURCHASED订单");

                                /** 流程结束 **/
                                endPurchase();

                                /** 日志 ******/
                                ThirdTrackUtil.getInstance().trackSuccessful(
                                        "SdkPayCheckRequestNoFinish",
                                        paymentResult
                                );

                                onPayResult("1", PaymentStatusCode.PAYMENT_SUCCESS, "");

                                verifyPurchase();
                            }

                        }
                    });
                } catch (Exception e) {
                    // Only exceptions thrown while starting the query reach this catch; exceptions
                    // inside the query callback happen later on another call stack and are not
                    // caught here.
                    e.printStackTrace();

                    LogUtil.e(TAG + "<buyProduct> Exception : 预订单请求前异常，支付流程结束");

                    onPayFailed(PaymentStatusCode.CLIENT_ORDERREGIST_ERROR, "发起预订单前异常");
                }

            }

            @Override
            public String actionName() {
                return action_buyProduct;
            }

        });
    }

    /**
     * 发起支付 google pay发起调用支付窗口接口
     */
    @Override
    protected void startPayFlow(Activity activity, String productID, int productType, String ext) {
        // Ignores its arguments and opens the sheet for the details stored by buyProduct's lookup,
        // so buyProduct must have found the product first.
        launchPurchase(skuDetails);
    }

    /**
     * 调用google的支付接口
     * 支付结果通过 onPurchasesUpdated 获取
     *
     * @param skuDetails 商品信息
     */
    private void launchPurchase(final SkuDetails skuDetails) {
        LogUtil.d(TAG + "<launchPurchase>");

        startServiceConnection(new IExecuteAfterConnectionTask() {

            @Override
            public void run(BillingResult billingResult) {
                if (orderInfo == null || paymentResult == null) {
                    return;
                }

                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    paymentResult.setErrorCode(PaymentStatusCode.PAYMENT_FAILED + "");
                    paymentResult.setErrorDesc("launch purchase fail. error : " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    paymentResult.setStatus("2");
                    payCallback.onPaymentResult(paymentResult);
                    return;
                }

                // This call resolves to the private startPurchase of this anonymous task, which
                // builds the launch, not to the outer method that sets inProcess.
                startPurchase();
            }

            private void startPurchase() {
                if (orderInfo == null || paymentResult == null) {
                    return;
                }

                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setSkuDetails(skuDetails);
                // For example pre-order "P100" and user "U7" give "P100,U7"; readers split on the
                // comma and take the first two parts, so neither id may itself contain a comma.
                builder.setObfuscatedAccountId(orderInfo.getP_order_id() + "," + orderInfo.getUser_id());
                if (!TextUtils.isEmpty(orderInfo.getPayload())) {
                    // Only payloads shorter than 65 characters are sent; longer ones are kept only
                    // in the local order.
                    if (orderInfo.getPayload().length() < 65) {
                        LogUtil.d(TAG + "<launchPurchase> 设置透传字段，长度是" + orderInfo.getPayload().length() + "");
                        builder.setObfuscatedProfileId(orderInfo.getPayload());
                    }
                }

                final BillingFlowParams flowParams = builder.build();

                if (activity != null) {
                    // The launch is posted to the UI thread and readiness is checked again there,
                    // since the connection can drop before the post runs.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (mBillingClient != null && mBillingClient.isReady()) {
                                /** 日志 ******/
                                ThirdTrackUtil.getInstance().trackSuccessful(
                                        "PayBuy",
                                        paymentResult
                                );

                                mBillingClient.launchBillingFlow(activity, flowParams);
                            }
                            else {
                                /** 日志 ******/
                                ThirdTrackUtil.getInstance().trackFailed(
                                        "PayBuy",
                                        paymentResult,
                                        "-2001",
                                        "launch purchase fail. error : BillingClient is not connected"
                                );
                                paymentResult.setErrorCode(PaymentStatusCode.PAYMENT_FAILED + "");
                                paymentResult.setErrorDesc("launch purchase fail. error : BillingClient is not connected");
                                paymentResult.setStatus("2");
                                payCallback.onPaymentResult(paymentResult);
                            }
                        }
                    });
                }
                else {
                    /** 日志 ******/
                    ThirdTrackUtil.getInstance().trackFailed(
                            "PayBuy",
                            paymentResult,
                            "-2002",
                            "launch purchase fail. error : Activity is null"
                    );
                    paymentResult.setErrorCode(PaymentStatusCode.PAYMENT_FAILED + "");
                    paymentResult.setErrorDesc("launch purchase fail. error : Activity is null");
                    paymentResult.setStatus("2");
                    payCallback.onPaymentResult(paymentResult);
                }
            }

            @Override
            public String actionName() {
                return action_pay;
            }
        });
    }

    /**
     * 支付返回数据校验
     *
     * @param billingResult
     * @param purchases
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Receives the outcome of a sheet opened by launchPurchase. The first pass only tracks
        // each purchase, building a separate tracking result for PURCHASED and PENDING ones. The
        // second pass acts only when an order is active: an OK code with a list marks
        // paymentResult "1" and sends every purchase to handlePurchase; otherwise the order gets
        // status "9" for a user cancel or "2" for an already owned item or any other code, is
        // saved, and the cancel or failure is reported.
        LogUtil.d(TAG + "<onPurchasesUpdated> ResponseCode = " + billingResult.getResponseCode() + " | DebugMessage = " + billingResult.getDebugMessage());

        // An OK code with a null purchase list is tracked as a failure here and handled as a
        // failure below.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            LogUtil.d(TAG + "<onPurchasesUpdated> 支付【失败】，BillingResult ResponseCode : " + billingResult.getResponseCode());

            paymentResult.setErrorDesc( "支付【失败】，BillingResult ResponseCode : " + billingResult.getResponseCode());

            /** 日志 ****/
            ThirdTrackUtil.getInstance().trackFailed(
                    "PayResult",
                    paymentResult,
                    billingResult.getResponseCode() + "",
                    "支付【失败】，BillingResult ResponseCode : " + billingResult.getResponseCode()
            );
        }
        else {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        || purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    LogUtil.d(TAG + "<onPurchasesUpdated>" + " 支付【成功】，Purchase PurchaseState："  + purchase.getPurchaseState());

                    /** 日志 ****/
                    ThirdTrackUtil.getInstance().trackSuccessful(
                            "PayResult",
                            makeGooglePaymentResult(purchase, paymentResult)
                    );
                }
                else {
                    LogUtil.d(TAG + "<onPurchasesUpdated>" + " 支付失败【未知】，Purchase PurchaseState : " + purchase.getPurchaseState());

                    paymentResult.setErrorDesc( "支付失败【未知】，Purchase PurchaseState : " + purchase.getPurchaseState());

                    /** 日志 ****/
                    ThirdTrackUtil.getInstance().trackFailed(
                            "PayResult",
                            paymentResult,
                            purchase.getPurchaseState() + "",
                            "支付失败【未知】，Purchase PurchaseState : " + purchase.getPurchaseState()
                    );
                }
            }
        }

        // Without an active order and result the purchases are only tracked; they stay on the
        // account, where queryGoogleMissOrders can find them on a later init.
        if (orderInfo == null || paymentResult == null) {
            return;
        }

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            // Set before the loop; handlePurchase then changes it per purchase state.
            paymentResult.setStatus("1");
            for (Purchase purchase : purchases) {
                handlePurchase(purchase, orderInfo, paymentResult, payCallback);
            }
        }
        else if (paymentResult != null && payCallback != null) {
            if (BillingClient.BillingResponseCode.USER_CANCELED == billingResult.getResponseCode()) {
                orderInfo.setStatus("9");
                onPayCanceled(PaymentStatusCode.PAYMENT_CANCEL, "取消支付");
            }
            else if (BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED == billingResult.getResponseCode()) {
                orderInfo.setStatus("2");
                onPayFailed(PaymentStatusCode.PAYMENT_FAILED, "已拥有该商品");
            }
            else {
                orderInfo.setStatus("2");
                onPayFailed(PaymentStatusCode.PAYMENT_FAILED, "支付失败 BillingResponseCode : " + billingResult.getResponseCode());
            }

            // The cancelled or failed order is saved with its new status before updateStatusByDb
            // runs.
            orderInfo.save2db();
            updateStatusByDb();
        }
    }

    /**
     * 验证购买记录
     */
    private boolean verifyPurchase(Purchase purchase) {
        // Checks the purchase's signature over its original JSON with the Google public key from
        // the app's configuration, through Security.
        return Security.verifyPurchase(FTPConfig.getInstance(WELVIMEX.appContext).getFTP().getGooglePublicKey(), purchase.getOriginalJson(), purchase.getSignature());
    }

    /**
     * 处理4个流程 验证 回调（本地，后台） 数据库保存 消耗
     *
     * @param purchase
     * @param order
     * @param callBack
     */
    private void handlePurchase(Purchase purchase, FtOrder order, PaymentResult paymentResult, IabCallBack callBack) {
        // Finishes one purchase returned by the sheet. A purchase whose pre-order id differs from
        // the active order's belongs to another order and is only saved through saveMissPurchase
        // with this order's prices; the active order gets no callback from it. Otherwise Google's
        // ids and token are copied to the order and result, the state decides the report, the
        // order is saved, and a paid order is then verified.
        LogUtil.d(TAG + "<handlePurchase>");

        if (order == null || paymentResult == null) {
            LogUtil.e("<handlePurchase> 必要参数异常");
            return;
        }

        if (purchase == null) {
            onPayFailed(PaymentStatusCode.PAYMENT_PURCHASE_ISNULL, "google原始订单为空");
            return;
        }

        /** google订单异常 分析原因**/
        String preOrderId = purchase.getAccountIdentifiers() == null ? null : purchase.getAccountIdentifiers().getObfuscatedAccountId();
        // For example an account id "P099,U7" gives "P099"; against an active order "P100" the
        // purchase counts as another order's. A purchase with no account identifiers keeps a null
        // id and is treated as the active order's.
        if (!TextUtils.isEmpty(preOrderId) && preOrderId.contains(",")) {
            String[] strings = preOrderId.split(",");
            preOrderId = strings[0];
        }
        if (preOrderId != null && !preOrderId.equals(order.getP_order_id())) {
            /** 日志 ****/
            ThirdTrackUtil.getInstance().trackSuccessful(
                    "SdkPayResultGoogleUnequal",
                    paymentResult
            );

            saveMissPurchase(order.getBase_price(), order.getPrice(), order.getCurrency_code(), "", purchase);
            return;
        }

        paymentResult.setGooglePurchaseToken(purchase.getPurchaseToken());
        paymentResult.setOrderID(purchase.getOrderId());

        order.setC_order_id(purchase.getOrderId());
        order.setC_original_json(purchase.getOriginalJson());
        order.setC_token(purchase.getPurchaseToken());

        switch (purchase.getPurchaseState()) {
            // PENDING is reported as outcome "6" with PAYMENT_PENDING and is not verified, since
            // only status "1" leads to verifyPurchase below.
            case Purchase.PurchaseState.PENDING:
                LogUtil.i(TAG + "<handlePurchase> Google purchase PENDING");
                order.setStatus("6");
                paymentResult.setStatus("6");
                onPayResult("6", PaymentStatusCode.PAYMENT_PENDING, "PENDING订单");
                break;
            case Purchase.PurchaseState.PURCHASED:
                // Only a PURCHASED purchase is signature-checked; a failed check sets order status
                // "2" and fails the payment, which also clears inProcess, while paymentResult
                // keeps the status "1" set in onPurchasesUpdated.
                if (verifyPurchase(purchase)) {
                    LogUtil.i(TAG + "<handlePurchase> Google purchase verifyPurchase success");

                    order.setStatus("1");
                    paymentResult.setStatus("1");

                    onPayResult("1", PaymentStatusCode.PAYMENT_SUCCESS, "支付成功");
                }
                else {
                    LogUtil.e(TAG + "<handlePurchase> 支付成功，本地验证失败");
                    order.setStatus("2");
                    onPayFailed(PaymentStatusCode.ORDER_VERIFY_SIGNATURE_ERROR, "支付成功，本地验证失败");
                }
                break;
            // Any other state, including unspecified, fails the payment with the numeric state in
            // the message.
            default: // UNSPECIFIED_STATE 0 | others
                LogUtil.i(TAG + "<handlePurchase> Google purchase UNSPECIFIED_STATE");
                order.setStatus("2");
                paymentResult.setStatus("2");
                onPayFailed(PaymentStatusCode.PAYMENT_FAILED, "Purchase state error ：" + purchase.getPurchaseState());
                break;
        }

        /** 保存到DB **/
        order.save2db();

        // A paid order is verified only after it has been reported and saved.
        if ("1".equals(order.getStatus())) {
            verifyPurchase();
        }

        updateStatusByDb();
    }

    /**
     * 消耗玩家已购买的商品
     * 异步回调，主线程处理
     *
     * @param purchase      待消耗商品
     * @param executeAfterConsume 消耗完成之后执行的任务
     */
    private void consumePurchase(final Purchase purchase, final String skuType, final IExecuteAfterConsume executeAfterConsume) {
        // Consumes a one-time product or acknowledges a subscription by its token. A subscription
        // is acknowledged only while not yet acknowledged; an acknowledged subscription or any
        // other type goes to consumeAsync. The type comparison ignores case. The follow-up task
        // gets Google's result, or the failed connection result when the client could not connect.
        LogUtil.d(TAG + "<consumePurchase>");
        startServiceConnection(new IExecuteAfterConnectionTask() {

            @Override
            public void run(BillingResult connectionResult) {

                if (connectionResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    LogUtil.e(TAG + "<consumePurchase> 消耗失败");
                    if (executeAfterConsume != null) {
                        executeAfterConsume.run(connectionResult);
                    }
                    return;
                }

                // 消耗
                if (BillingClient.SkuType.SUBS.equalsIgnoreCase(skuType)
                        && !purchase.isAcknowledged()) {//未确认 则去确认订阅商品
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                            if (billingResult != null) {
                                LogUtil.i("消耗 " + skuType + " - " + purchase.getSkus().get(0) + " " + (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ? "成功" : "失败"));
                            }
                            if (executeAfterConsume != null) {
                                executeAfterConsume.run(billingResult);
                            }
                        }
                    });
                }
                else {
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                            if (billingResult != null) {
                                LogUtil.i("消耗 " + skuType + " - " + purchase.getSkus().get(0) + " " + (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ? "成功" : "失败"));
                            }
                            if (executeAfterConsume != null) {
                                executeAfterConsume.run(billingResult);
                            }
                        }
                    });
                }

            }

            @Override
            public String actionName() {
                return action_consumePurchase;
            }

        });
    }

    /**
     * 根据商品id查询商品详情
     * 异步任务 主线程执行回调
     *
     * @param skuType
     * @param skuItemIds
     */
    private void querySkuDetailsAsync(String skuType,
                                      final List<String> skuItemIds,
                                      final IExecuteAfterQuerySkuDetails executeAfterQuerySkuTask) {
        // Queries Google for the listed product ids under the given type, converting the type
        // again so "2" also means subscriptions. It calls mBillingClient directly, so it must run
        // only after a connection task has built and connected the client; each caller here calls
        // it from inside or after such a task. The follow-up receives Google's result unchanged,
        // and the list can be null.
        LogUtil.d(TAG + "<querySkuDetailsAsync>");

        //查询商品信息
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuItemIds).setType(convertProductType(skuType));
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        LogUtil.v(TAG + "<querySkuDetailsAsync> 查询商品详情结束");
                        if (executeAfterQuerySkuTask != null) {
                            executeAfterQuerySkuTask.run(billingResult, skuDetailsList);
                        }
                    }
                });
    }

    /**
     * Sets only the flag; it is called by pay and by the lifecycle callback for the billing proxy
     * activity.
     */
    private void startPurchase() {
        inProcess = true;
    }

    /**
     * 有支付流程 默认中断
     *
     * @return
     */
    public boolean inPurchasing() {
        return inProcess;
    }

    /**
     * 支付流程结束
     */
    private void endPurchase() {
        LogUtil.d(TAG + "<endPurchase>");
        this.inProcess = false;
    }

    /**
     * 获取商品价格 全部拉 需要两个
     *
     * @param activity
     * @param premium
     * @param subscription
     * @param productCallback
     */
    @Override
    public void getProductItemsInfo(Activity activity,
                                    List<String> premium,
                                    List<String> subscription,
                                    GetProductsCallback productCallback) {
        // Fetches one-time and subscription products together. All nulls and empty strings are
        // removed from both lists in place, so the caller's lists change; the JSON log of the
        // lists is best-effort and its exceptions are printed and ignored. The query runs in
        // GetProductTask once the client is connected; unlike getProductItems this method checks
        // neither isInit nor a null activity first.
        super.getProductItemsInfo(activity, premium, subscription, productCallback);
        LogUtil.d(TAG + "<getProductItemsInfo> all");
        this.activity = activity;

        try {
            LogUtil.print(TAG + "<getProductItemsInfo> inapp: \n" + new JSONArray(premium).toString(4));
            LogUtil.print(TAG + "<getProductItemsInfo> subs: \n" + new JSONArray(subscription).toString(4));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //remove empty data before query
        if (null != premium) {
            // remove(Object) drops one match per call, so the loop repeats until none is left,
            // e.g. [null, "a", null, ""] becomes ["a"].
            while (premium.contains(null)) {
                premium.remove(null);
            }
            while (premium.contains("")) {
                premium.remove("");
            }
        }
        if (null != subscription) {
            while (subscription.contains(null)) {
                subscription.remove(null);
            }
            while (subscription.contains("")) {
                subscription.remove("");
            }
        }

        startServiceConnection(new GetProductTask(activity, premium, subscription, productCallback));
    }

    /**
     * 获取商品价格 分类查询
     *  @param itemIds   需要查询的商品Id
     * @param itemType  inapp - premium     一次性商品
     *                  subs - subscription 订阅类商品
     * @param productCallback
     */
    @Override
    public void getProductItems(Activity activity,
                                final List<String> itemIds,
                                final String itemType,
                                final GetProductsCallback productCallback) {
        // Fetches products of one type and returns them keyed by product id on the UI thread. It
        // returns without any callback when productCallback is null, and calls onFailed when the
        // SDK is not initialised, the activity is null or no ids remain after cleaning.
        super.getProductItems(activity, itemIds, itemType, productCallback);
        LogUtil.d(TAG + "<getProductItems_type> " + itemType);
        if (productCallback == null) {
            return;
        }

        if (!isInit()) {
            productCallback.onFailed();
            return;
        }

        if (activity == null) {
            productCallback.onFailed();
            return;
        }
        this.activity = activity;

        try {
            LogUtil.print(TAG + "<getProductItems_type> " + itemType + " : \n" + new JSONArray(itemIds).toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //remove empty data before query
        if (itemIds != null) {
            // List.remove(Object) drops only the first null and the first empty id; e.g. ["a", "",
            // ""] becomes ["a", ""], and the remaining empty id is sent to Google.
            itemIds.remove(null);
            itemIds.remove("");
        }

        if (itemIds == null || itemIds.isEmpty()) {
            productCallback.onFailed();
            return;
        }

        startServiceConnection(new IExecuteAfterConnectionTask() {

            @Override
            public void run(BillingResult billingResult) {
                // Connection failure reports onFailed on the connection callback's thread, not
                // through runOnUiThread.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    productCallback.onFailed();
                    return;
                }

                querySkuDetailsAsync(convertProductType(itemType), itemIds, new IExecuteAfterQuerySkuDetails() {

                    @Override
                    public void run(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        LogUtil.v(TAG + "<getProductItems_type> BillingResponseCode : " + billingResult.getResponseCode());

                        final Map<String, PayProduct> payProductMap = new HashMap<String, PayProduct>();
                        // A failed query leaves the map empty, and the empty map is still passed
                        // to onProductsInfo rather than onFailed; only the tracking event records
                        // it as a failure.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                if (skuDetails == null) {
                                    continue;
                                }
                                PayProduct product = new PayProduct();
                                product.setProductId(skuDetails.getSku());
                                // Micros become a decimal price string, e.g. 4990000 gives "4.99";
                                // Google's formatted price with its currency sign goes to the
                                // currency symbol field.
                                product.setPrice(String.valueOf(skuDetails.getPriceAmountMicros() / 1E06));
                                product.setCurrency(skuDetails.getPriceCurrencyCode());
                                product.setDesc(skuDetails.getDescription());
                                product.setTitle(skuDetails.getTitle());
                                product.setCurrencySymbol(skuDetails.getPrice());
                                LogUtil.i("<CallBack> <商品信息> " + convertProductType(itemType) + " = " + product.getJSONObject().toString());
                                // Products are keyed by id, so a repeated id keeps the last entry.
                                payProductMap.put(product.getProductId(), product);
                            }
                        }

                        try {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (payProductMap.size() == 0) {
                                        /** 日志 ******/
                                        ThirdTrackUtil.getInstance().trackFailed(
                                                "PayProductList",
                                                paymentResult,
                                                "",
                                                "Map is 0"
                                        );
                                    } else {
                                        /** 日志 ******/
                                        ThirdTrackUtil.getInstance().trackSuccessful(
                                                "PayProductList",
                                                paymentResult
                                        );
                                    }
                                    productCallback.onProductsInfo(payProductMap);
                                }
                            });
                        } catch (Exception e) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    LogUtil.i("<CallBack> <商品信息> = 出现异常");

                                    /** 日志 ******/
                                    ThirdTrackUtil.getInstance().trackFailed(
                                            "PayProductList",
                                            paymentResult,
                                            "",
                                            "出现异常"
                                    );

                                    productCallback.onFailed();
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public String actionName() {
                return action_getProductInfo;
            }

        });

    }

    /**
     * 获取账号下所有订阅商品的信息回调给游戏端 PS: sdk未启动默认返回 -999
     *
     * @param activity
     * @param filterCallback
     */
    @Override
    public void getSubsOrdersInAccount(Activity activity, final GetSubsOrdersCallbackForUnity filterCallback) {
        // Reports the account's subscriptions to the game. Not initialised gives onFailed("-999");
        // a failed connection or an empty subscription list gives onSuccess(""). Otherwise the
        // Google order id of every subscription purchase, whatever its state, is sent with this
        // platform's code to FTPHttpAgency.getSubsOrdersByOrderIds together with the callback;
        // exceptions thrown by the callback on the empty paths are printed and ignored.
        super.getSubsOrdersInAccount(activity, filterCallback);
        LogUtil.d(TAG + "<getSubsOrdersInAccount>"); //订阅查询
        if (filterCallback == null) {
            return;
        }

        if (!isInit()) {
            filterCallback.onFailed("-999");
            return;
        }

        startServiceConnection(new IExecuteAfterConnectionTask() {

            @Override
            public void run(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    if (purchasesResult == null || purchasesResult.getPurchasesList() == null || purchasesResult.getPurchasesList().isEmpty()) {
                        try {
                            LogUtil.i("<CallBack> <平台订阅> = 没有查询到相关的订阅订单信息数据");
                            filterCallback.onSuccess("");
                        } catch (Exception e) {
                            LogUtil.e(" 查询订阅订单信息失败，回调后出现异常！");
                            e.printStackTrace();
                        }
                        return;
                    }

                    List<String> orderIds = new ArrayList<>();
                    for (Purchase purchase : purchasesResult.getPurchasesList()) {
                        orderIds.add(purchase.getOrderId());
                    }
                    FTPHttpAgency.getInstance().getSubsOrdersByOrderIds(orderIds, String.valueOf(getPlatformCode()), filterCallback);

                }
                else {
                    try {
                        LogUtil.e("<CallBack> <平台订阅> = Google Service 连接不成功");
                        filterCallback.onSuccess("");
                    } catch (Exception e) {
                        LogUtil.e(" 查询订阅订单信息失败，回调后出现异常！");
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public String actionName() {
                return action_querySubsPurchases;
            }

        });
    }

    /**
     * Each verify-failure override keeps the base behaviour and then ends the purchase, so a
     * failed verification lets pay run again.
     */
    @Override
    protected void onVerifyFailed(int errCode, String errString) {
        super.onVerifyFailed(errCode, errString);
        endPurchase();
    }

    @Override
    protected void onVerifyFailed(PaymentResult paymentResult) {
        super.onVerifyFailed(paymentResult);
        endPurchase();
    }

    /**
     * Completes a purchase by token: a payType equal to "subs", compared case-sensitively, is
     * acknowledged and any other value is consumed. Results go only to logs and tracking, and a
     * connection failure is tracked and dropped without a retry from here. Exceptions while
     * starting the request are printed and ignored.
     */
    @Override
    protected void thirdPartyOrderFulfillment(String token, final String payType) {
        LogUtil.d(TAG + "<thirdPartyOrderFulfillment> " + payType);
        startServiceConnection(new IExecuteAfterConnectionTask() {
            @Override
            public void run(BillingResult billingResult) {

                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    /** 日志 **/
                    ThirdTrackUtil.getInstance().trackFailed(
                            "SdkPayEndConsume",
                            paymentResult,
                            billingResult.getResponseCode() + "",
                            "google billing consume code is " + billingResult.getResponseCode()
                    );

                    LogUtil.i(TAG + "thirdPartyOrderFulfillment consumePurchase is failed : " + billingResult.getResponseCode() + " | " + billingResult.getDebugMessage());
                    return;
                }

                try {
                    if (BillingClient.SkuType.SUBS.equals(payType)) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(token)
                                .build();

                        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {

                            @Override
                            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                if (billingResult != null) {
                                    LogUtil.i("消耗 " + payType + " " + (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ? "成功" : "失败"));
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        /** 日志 **/
                                        ThirdTrackUtil.getInstance().trackSuccessful(
                                                "SdkPayEndConsume",
                                                paymentResult
                                        );
                                    }
                                    else {
                                        /** 日志 **/
                                        ThirdTrackUtil.getInstance().trackFailed(
                                                "SdkPayEndConsume",
                                                paymentResult,
                                                billingResult.getResponseCode() + "",
                                                "google billing consume subs code is " + billingResult.getResponseCode()
                                        );
                                    }
                                }
                            }
                        });
                    }else {
                        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                .setPurchaseToken(token)
                                .build();

                        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                                if (billingResult != null) {
                                    LogUtil.i("消耗 " + payType + " " + (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ? "成功" : "失败"));
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        ThirdTrackUtil.getInstance().trackSuccessful(
                                                "SdkPayEndConsume",
                                                paymentResult
                                        );
                                    }
                                    else {
                                        /** 日志 **/
                                        ThirdTrackUtil.getInstance().trackFailed(
                                                "SdkPayEndConsume",
                                                paymentResult,
                                                billingResult.getResponseCode() + "",
                                                "google billing consume inapp code is " + billingResult.getResponseCode()
                                        );
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String actionName() {
                return action_thirdPartyOrderFulfillment;
            }
        });

    }

    @Override
    protected void verifyFailed(ArrayList<PaymentResult> verifyList, String errorCode, String errorDesc, ListVerifyCallback callback) {
        // Ends the purchase after a list verification fails, as the single-result overrides above
        // do.
        super.verifyFailed(verifyList, errorCode, errorDesc, callback);
        endPurchase();
    }

    /**
     * Every failure reported through onPayFailed also clears inProcess, which is why the checks in
     * pay and buyProduct can fail through it without extra cleanup.
     */
    @Override
    protected void onPayFailed(int errCode, String errString) {
        super.onPayFailed(errCode, errString);
        endPurchase();
    }

    /**
     * 监听activity的生命周期
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Google's billing proxy activity is matched by its local class name; its creation marks a
        // purchase in progress whatever opened it, and its destruction clears the flag, so closing
        // the sheet ends the in-progress state even when no result path called endPurchase.
        LogUtil.v(TAG + "<Lifecycle> onCreated : " + activity.getLocalClassName());
        if ("com.android.billingclient.api.ProxyBillingActivity".equals(activity.getLocalClassName())) {
            startPurchase();
        }
    }
    @Override
    public void onActivityStarted(Activity activity) {
        LogUtil.v(TAG + "<Lifecycle> onStarted : " + activity.getLocalClassName());
    }
    @Override
    public void onActivityResumed(Activity activity) {
        LogUtil.v(TAG + "<Lifecycle> onResumed : " + activity.getLocalClassName());
    }
    @Override
    public void onActivityPaused(Activity activity) {
        LogUtil.v(TAG + "<Lifecycle> onPaused : " + activity.getLocalClassName());
    }
    @Override
    public void onActivityStopped(Activity activity) {
        LogUtil.v(TAG + "<Lifecycle> onStopped : " + activity.getLocalClassName());
    }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        LogUtil.v(TAG + "<Lifecycle> onSaveInstanceState : " + activity.getLocalClassName());
    }
    @Override
    public void onActivityDestroyed(Activity activity) {
        LogUtil.v(TAG + "<Lifecycle> onDestroyed : " + activity.getLocalClassName());
        // Ends the purchase only if one is still marked in progress when the billing proxy
        // activity goes away.
        if ("com.android.billingclient.api.ProxyBillingActivity".equals(activity.getLocalClassName())
                && inProcess) {
            LogUtil.v(TAG + "<onActivityDestroyed> 结束支付流程");
            endPurchase();
        }
    }

    /**
     * Connection task for getProductItemsInfo; it keeps the cleaned id lists, the activity and the
     * callback until the client is connected.
     */
    class GetProductTask implements IExecuteAfterConnectionTask {

        Activity activity;
        List<String> inappItemIds;
        List<String> subsItemIds;
        GetProductsCallback productCallback;

        GetProductTask(
                Activity activity,
                List<String> inappItemIds,
                List<String> subsItemIds,
                GetProductsCallback productCallback
        ){
            this.activity = activity;
            this.inappItemIds = inappItemIds;
            this.subsItemIds = subsItemIds;
            this.productCallback = productCallback;
        }
        @Override
        public String actionName() {
            return action_GetProduckTask;
        }

        @Override
        public void run(BillingResult billingResult) {
            // Connection failure calls onFailed on the connection callback's thread.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                productCallback.onFailed();

                /** 日志 ******/
                ThirdTrackUtil.getInstance().trackFailed(
                        "PayProductList",
                        paymentResult,
                        "",
                        "google getProductItems is failed : " + billingResult.getResponseCode()
                );

                return;
            }

            // Collects both product types on a new thread, so waiting on the latch does not block
            // the thread that delivered the connection result. The latch counts 2: each type
            // counts down once, either when its query answers or at once when its list is null or
            // empty, so await returns after both are settled. Both query callbacks write into the
            // same map.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CountDownLatch countDownLatch = new CountDownLatch(2);
                    final Map<String, PayProduct> payProductMap = new HashMap<String, PayProduct>();

                    if (inappItemIds != null && inappItemIds.size() > 0) {
                        querySkuDetailsAsync(BillingClient.SkuType.INAPP, inappItemIds, new IExecuteAfterQuerySkuDetails() {
                            @Override
                            public void run(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                LogUtil.v(TAG + "<GetProductTask>  inapp ResponseCode = " + billingResult.getResponseCode() + " | DebugMessage = " + billingResult.getDebugMessage());

                                // A failed query for one type still counts down, so the other
                                // type's products are delivered alone.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        if (skuDetails == null) {
                                            continue;
                                        }
                                        PayProduct product = new PayProduct();
                                        product.setProductId(skuDetails.getSku());
                                        product.setPrice(String.valueOf(skuDetails.getPriceAmountMicros() / 1E06));
                                        product.setCurrency(skuDetails.getPriceCurrencyCode());
                                        product.setDesc(skuDetails.getDescription());
                                        product.setTitle(skuDetails.getTitle());
                                        product.setCurrencySymbol(skuDetails.getPrice());
                                        LogUtil.i("<CallBack> <商品信息> <inapp> = " + product.getJSONObject().toString());
                                        // An id returned as both a one-time product and a
                                        // subscription keeps whichever answer was written last.
                                        payProductMap.put(product.getProductId(), product);
                                    }
                                }

                                countDownLatch.countDown();
                            }
                        });
                    } else {
                        countDownLatch.countDown();
                    }

                    if (subsItemIds != null && subsItemIds.size() > 0) {
                        querySkuDetailsAsync(BillingClient.SkuType.SUBS, subsItemIds, new IExecuteAfterQuerySkuDetails() {
                            @Override
                            public void run(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                LogUtil.v(TAG + "<GetProductTask>  subs ResponseCode = " + billingResult.getResponseCode() + " | DebugMessage = " + billingResult.getDebugMessage());

                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        if (skuDetails == null) {
                                            continue;
                                        }
                                        PayProduct product = new PayProduct();
                                        product.setProductId(skuDetails.getSku());
                                        product.setPrice(String.valueOf(skuDetails.getPriceAmountMicros() / 1E06));
                                        product.setCurrency(skuDetails.getPriceCurrencyCode());
                                        product.setDesc(skuDetails.getDescription());
                                        product.setTitle(skuDetails.getTitle());
                                        product.setCurrencySymbol(skuDetails.getPrice());
                                        LogUtil.i("<CallBack> <商品信息> <subs> = " + product.getJSONObject().toString());
                                        payProductMap.put(product.getProductId(), product);
                                    }
                                }

                                countDownLatch.countDown();
                            }
                        });
                    }
                    else {
                        countDownLatch.countDown();
                    }

                    try {
                        // If the wait is interrupted, the products collected so far are still
                        // delivered.
                        countDownLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // An empty map is tracked as a failure but still delivered to onProductsInfo
                    // below.
                    if (payProductMap.size() == 0) {
                        /** 日志 ******/
                        ThirdTrackUtil.getInstance().trackFailed(
                                "PayProductList",
                                paymentResult,
                                "",
                                "google getProductItems is failed : inappItemIds is null or inappItemIds.size() is 0"
                        );
                    } else {
                        /** 日志 ******/
                        ThirdTrackUtil.getInstance().trackSuccessful(
                                "PayProductList",
                                paymentResult
                        );
                    }

                    try {
                        // The callback runs on the UI thread; the catch reports onFailed only when
                        // posting itself throws.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                productCallback.onProductsInfo(payProductMap);
                            }
                        });
                    } catch (Exception e) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                LogUtil.i("<CallBack> <商品信息> = 出现异常");
                                productCallback.onFailed();
                            }
                        });
                    }
                }
            }).start();
        }
    }
}
