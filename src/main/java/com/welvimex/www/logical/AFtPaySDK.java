/*
 * Runs one store channel's purchase flow against a payment server and reports the outcome to the
 * game. A purchase first registers a pre-order (orderRegist), which saves the local row and then
 * hands off to the subclass's startPayFlow. The result is then verified with the server
 * (verifyPurchase, verifyOrders), and results reach the caller through payCallback. The shared
 * fields paymentResult and orderInfo describe the purchase in progress, and the static fields
 * initCallback, isCallback and reissueIsLock are shared by every instance. Local database rows are
 * keyed by pre-order id, and their status string drives the later steps: reissuePurchase resends
 * "1"/"0" rows, finishProduct consumes them into "21", and updateStatusByDb reports "2"/"9"/"21"
 * rows so that deleteOrder can remove the ones the server confirms.
 */
package com.welvimex.www.logical;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.welvimex.www.WELVIMEX;
import com.welvimex.www.api.IFTPSdkApi;
import com.welvimex.www.callbacks.GetProductsCallback;
import com.welvimex.www.callbacks.GetProductsCallbackForUnity;
import com.welvimex.www.callbacks.GetSubsOrdersCallbackForUnity;
import com.welvimex.www.callbacks.InitCallback;
import com.welvimex.www.callbacks.ListVerifyCallback;
import com.welvimex.www.callbacks.PaymentCallback;
import com.welvimex.www.callbacks.PaymentCallbackForUnity;
import com.welvimex.www.callbacks.ReissueCallback;
import com.welvimex.www.callbacks.ReissueCallbackForUnity;
import com.welvimex.www.db.FTPDBUtil;
import com.welvimex.www.http.FTPHttpAgency;
import com.welvimex.www.httpcenter.FtRequest;
import com.welvimex.www.httpcenter.FtResponse;
import com.welvimex.www.httpcenter.IFtHttpCallBack;
import com.welvimex.www.models.FtOrder;
import com.welvimex.www.models.PayProduct;
import com.welvimex.www.utils.JSONUtil;
import com.welvimex.www.utils.LogUtil;
import com.welvimex.www.utils.ThirdTrackUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付中台，支付流程逻辑
 */
public abstract class AFtPaySDK implements IFTPSdkApi {

    /**
     * Gate read through isInit(); pay, reissuePurchase, getSubsOrders and finishProduct all refuse
     * to run while it is false.
     */
    protected boolean isInit;
    /**
     * Pre-order sent by orderRegist; both it and paymentResult must be non-null there. After a
     * successful register it carries the server id and is saved, and its product id, type and
     * payload feed startPayFlow.
     */
    protected FtOrder orderInfo;
    /**
     * Result of the purchase in progress. verifyPurchase sends it, onPayResult and onVerifyFailed
     * write status, code and description into it, and verifyOrders copies its sdk payment track id
     * onto every order in a batch. Many tracking calls receive it, and several paths check it for
     * null first.
     */
    public PaymentResult paymentResult;
    /**
     * Set by init and by the IabCallBack pay. orderRegist passes it to startPayFlow when
     * registration succeeds.
     */
    protected Activity activity;
    /**
     * Receiver for payment and verify results. onPayResult and onVerifyFailed deliver only when it
     * is non-null, but verifyPurchase calls it without a check.
     */
    protected IabCallBack payCallback;
    /**
     * Per-instance guard for updateStatusByDb. It is raised before a sync request and lowered when
     * the response arrives or when there is nothing to send.
     */
    private boolean isConnect = false;
    /**
     * Static and copied from WELVIMEX.initCallback on each init, so the latest init decides the
     * receiver.
     */
    private static InitCallback initCallback;
    /**
     * Static, so one reissue at a time is allowed across all instances. It is set before the local
     * rows are read and released only inside the verify callback of reissuePurchase.
     */
    private static boolean reissueIsLock;

    /**
     * Does not touch isInit. Each call replaces the shared initCallback, but callBackInitResult
     * still reports only once per process.
     */
    public void init(final Activity activity) {
        this.activity = activity;
        initCallback = WELVIMEX.initCallback;
    }

    /**
     * Reports the isInit field and logs the platform name when it is false, so callers can log and
     * branch in one step.
     */
    public boolean isInit() {
        if (!isInit)
            Log.e(LogUtil.TAG, ">>>>>>>>>" + getPlatform() + " not init！<<<<<<<<<");
        return isInit;
    }

    /**
     * Overload that subclasses build on. The public PaymentCallback pay calls it on the UI thread
     * with an adapter callback. This base body only records the activity and the callback that
     * later results go to.
     */
    public void pay(final Activity activity, String productId, String productType, int basePrice, String ext, IabCallBack callBack) {
        this.activity = activity;
        this.payCallback = callBack;
    }

    /**
     * 验证当前支付订单
     */
    protected void verifyPurchase() {
        // Only a paid result (status "1") goes to the server. Anything else is reported as verify
        // failure status "3" with ORDER_VERIFY_EXCEPTION. paymentResult must be non-null here
        // because its status is read without a check.
        if (!"1".equals(paymentResult.getStatus())) {
            onVerifyFailed(PaymentStatusCode.ORDER_VERIFY_EXCEPTION, "不是支付成功的订单");
            return;
        }

        // verifyOrders works on batches, so the single result is wrapped in a one-element list.
        // The false flag selects plain-verify mode, so a shipped order comes back relabelled
        // rather than dropped.
        ArrayList<PaymentResult> orderlist = new ArrayList<>();
        orderlist.add(paymentResult);
        verifyOrders(orderlist, new ListVerifyCallback() {
            @Override
            public void onOrderVerifyResult(ArrayList<PaymentResult> results) {
                // A null or empty batch becomes a status "3" verify failure through
                // onVerifyFailed. Otherwise only the first element is reported.
                if (results == null || results.isEmpty()) {
                    LogUtil.i("<CallBack> <验单> = 无数据");
                    ThirdTrackUtil.getInstance().trackFailed("PayCheckSent", paymentResult, "", "验单数据为空");
                    onVerifyFailed(PaymentStatusCode.ORDER_VERIFY_EXCEPTION, "无数据");
                } else {
                    LogUtil.i("<CallBack> <验单> = " + results.get(0).toJSONObject().toString());
                    ThirdTrackUtil.getInstance().trackSuccessful("PayCheckSent", results.get(0));
                    // The elements verifyOrders returns are the same objects it was given, so
                    // element 0 here is paymentResult itself, now updated in place with the
                    // server's verdict.
                    payCallback.onOrderVerifyResult(results.get(0));
                }
            }
        }, false);
    }

    /**
     * 与支付服务器通信，验证订单(多订单)
     *
     * @param reissuePurchase 是否发起了补单请求
     */
    public void verifyOrders(final ArrayList<PaymentResult> results, final ListVerifyCallback verifyCallback, final boolean reissuePurchase) {
        // Sends the whole batch in a single server request and writes each per-order verdict back
        // into the matching PaymentResult. Depending on the verdict and the shipped flag it also
        // finishes the store purchase and deletes or updates the local row. Results reach the
        // caller through verifyCallback. In reissue mode only unshipped results are returned; in
        // plain mode every result is returned.
        String msg = reissuePurchase ? "发起补单..." : "发起验单";
        LogUtil.i("<verifyOrders> " + msg);
        // No request is made for an empty or null batch, and the callback receives the input
        // unchanged, so null stays null. reissuePurchase treats this as having nothing to reissue.
        if (results == null || results.isEmpty()) {
            verifyCallback.onOrderVerifyResult(results);
            if (reissuePurchase) {
                ThirdTrackUtil.getInstance().trackFailed("PayReissueLocal", paymentResult, "", "无补单数据");
            } else {
                ThirdTrackUtil.getInstance().trackFailed("PayCheckRequest", paymentResult, "", "无验单数据");
            }
            return;
        }

        // The four lists are index-aligned: position i of each list describes results.get(i). The
        // server request takes them as parallel arrays.
        ArrayList<String> ids = new ArrayList<>();  //预订单号列表
        ArrayList<String> orderIds = new ArrayList<>();  //三方订单号列表
        ArrayList<String> tokens = new ArrayList<>();    //google token列表
        List<String> userIds = new ArrayList<>();    //userId列表
        for (PaymentResult paymentResult : results) {
            ids.add(paymentResult.getId());
            orderIds.add(paymentResult.getOrderID());
            tokens.add(paymentResult.getGooglePurchaseToken());
            // A stored Amazon user id takes precedence over the plain user id. For example,
            // amazonUserId "A1" with userID "u9" sends "A1".
            if (!TextUtils.isEmpty(paymentResult.amazonUserId)) {
                userIds.add(paymentResult.amazonUserId);
            } else {
                userIds.add(paymentResult.getUserID());
            }
            //使用主订单的sdkPayTrackId
            if (this.paymentResult != null) {
                // Results built from database rows in reissuePurchase carry no track id of their
                // own, so they take the current purchase's id, or "" when there is none.
                paymentResult.setSdk_payment_track_id(this.paymentResult.getSdk_payment_track_id());
            } else {
                paymentResult.setSdk_payment_track_id("");
            }
            ThirdTrackUtil.getInstance().trackSuccessful("PayCheckRequest", paymentResult);
        }

        LogUtil.print("<verifyOrders> 开始验证订单：" + ids);
        //发送订单到服务器校验
        try {
            // Without an http agency the whole batch is marked status "3" with
            // ORDER_VERIFY_EXCEPTION and handed back. No local row is changed.
            if (FTPHttpAgency.getInstance() == null) {
                LogUtil.e("<verifyOrders> 网络初始化异常");
                verifyFailed(results, "" + PaymentStatusCode.ORDER_VERIFY_EXCEPTION, "网络初始化异常", verifyCallback);
                return;
            }

            // The platform code is sent as a decimal string so the request names the store whose
            // order ids and tokens are being checked.
            FTPHttpAgency.getInstance().verifyOrder(ids, orderIds, tokens, userIds, String.valueOf(getPlatformCode()), new IFtHttpCallBack() {
                @Override
                public void onResponse(int httpcode, FtRequest request, FtResponse mResponse, String errMsg) {
                    LogUtil.v("<verifyOrders> " + "code = " + httpcode + "\nrequest = " + request + "\nresponse = " + mResponse);

                    // With WELVIMEX.debugMissOrder set, every plain verify is reported as status "4"
                    // with TEST_MISSORDER, whatever the server sent. Local rows are left
                    // untouched. Reissue calls are not affected.
                    if (WELVIMEX.debugMissOrder && !reissuePurchase) {
                        String code = "" + PaymentStatusCode.TEST_MISSORDER;
                        verifyResult(results, "4", code, "补单测试，模拟验单失败", verifyCallback);
                    } else {
                        // Any code other than 200 is handled in the else branch further down,
                        // which uses status "4".
                        if (httpcode == 200) {
                            String body = mResponse.getBody();
                            LogUtil.v("<verifyOrders> " + "body = " + body);
                            //！！注意，这里会出现响应200，但是body为空的可能性，所以需要单独处理
                            if (!TextUtils.isEmpty(body)) {
                                try {
                                    JSONObject mJson = new JSONObject(body);//json响应的最外层部分
                                    // getBoolean throws JSONException when "status" is missing or
                                    // not a boolean. The catch below then fails the whole batch
                                    // with status "3".
                                    boolean status = mJson.getBoolean("status");
                                    if (!status) {
                                        //true表示请求成功，拿到多订单的验单结果，false请求失败
                                        String errCode = mJson.getString("error_code");
                                        errMsg = "Payment verify failed.Server error code:" + errCode;
                                        // A server-level refusal marks every result status "3"
                                        // with the server's code. No local row is changed, so
                                        // "1"/"0" rows stay eligible for reissue.
                                        verifyFailed(results, errCode, errMsg, verifyCallback);
                                        return;
                                    }

                                    //多订单的验单结果
                                    JSONArray orders = mJson.getJSONArray("data");
                                    String result;
                                    //更新订单状态，回调
                                    for (int i = 0; i < orders.length(); i++) {
                                        JSONObject rs = orders.getJSONObject(i);
                                        String orderId = rs.getString("id");//预订单号

                                        for (final PaymentResult paymentResult : results) {
                                            if (!paymentResult.getId().equalsIgnoreCase(orderId))
                                                continue;
                                            // Optional fields default to "". shipped, ext,
                                            // currency, user_id and price overwrite the result
                                            // only when the server sends them, so missing fields
                                            // keep the values the result already had.
                                            String is_test_order = rs.has("is_test_order") ? rs.getString("is_test_order") : "";
                                            String expiry_time = rs.has("expiry_time") ? rs.getString("expiry_time") : "";
                                            String is_trial_period = rs.has("is_trial_period") ? rs.getString("is_trial_period") : "";

                                            String shipped = "";
                                            if (rs.has("shipped")) {
                                                shipped = rs.getString("shipped");
                                                paymentResult.shipped = shipped;
                                            }

                                            String userExt = "";
                                            if (rs.has("ext")) {
                                                userExt = rs.getString("ext");
                                                paymentResult.ext = userExt;
                                            }

                                            String currency = "";
                                            if (rs.has("currency")) {
                                                currency = rs.getString("currency");
                                                paymentResult.setCurrency(currency);
                                            }

                                            String orderUserId = "";
                                            if (rs.has("user_id")) {
                                                orderUserId = rs.getString("user_id");
                                                paymentResult.setUserID(orderUserId);
                                            }

                                            // A price of 0 doubles as "not sent". Further down, a
                                            // zero price never overwrites the stored row's price.
                                            int orderPrices = 0;
                                            if (rs.has("price")) {
                                                orderPrices = rs.getInt("price");
                                                paymentResult.setPrice(orderPrices);
                                            }

                                            paymentResult.paymentType = is_test_order;
                                            paymentResult.expiryTime = expiry_time;
                                            paymentResult.isTrialPeriod = is_trial_period;

                                            // "0" means verified, "-1" means rejected, and any
                                            // other value is an error passed on to the client. If
                                            // "result" is missing, getString throws and the whole
                                            // batch fails with status "3", even though earlier
                                            // entries in this loop may already have changed or
                                            // deleted their local rows.
                                            result = rs.getString("result");
                                            if ("0".equalsIgnoreCase(result)) {
                                                paymentResult.setStatus("0");
                                                // A verified order the server reports as shipped
                                                // ("1") has its store purchase finished, when the
                                                // row holds a token, and its row deleted. An
                                                // unshipped one keeps its row, moved to status "0"
                                                // with the server values merged in, so a later
                                                // reissue picks it up again.
                                                if ("1".equals(shipped)) {
                                                    //通知第三方发货
                                                    FtOrder dborder = FTPDBUtil.getInstance().selectOrderByPOrderId(orderId);
                                                    if (dborder != null && !TextUtils.isEmpty(dborder.getC_token())) {
                                                        thirdPartyOrderFulfillment(dborder.getC_token(), dborder.getType());
                                                    }
                                                    //1:表示已经发货，删除本地订单
                                                    FTPDBUtil.getInstance().deletePOrderById(orderId);
                                                } else {
                                                    //未发货，更新本地：update order set status = 0
                                                    FtOrder order = FTPDBUtil.getInstance().selectOrderByPOrderId(orderId);
                                                    if (order != null) {
                                                        order.setStatus("0");
                                                        // Each merged field falls back to the stored value
                                                        // when the server's value is empty. For example, a
                                                        // server currency of "" keeps the row's stored
                                                        // currency code, while "EUR" replaces it.
                                                        order.setPayload(TextUtils.isEmpty(userExt) ? order.getPayload() : userExt);
                                                        order.setUser_id(TextUtils.isEmpty(orderUserId) ? order.getUser_id() : orderUserId);
                                                        order.setCurrency_code(TextUtils.isEmpty(currency) ? order.getCurrency_code() : currency);
                                                        order.setPrice(orderPrices == 0 ? order.getPrice() : orderPrices);
                                                        order.save2db();
                                                    }
                                                }
                                                // Both shipped and unshipped verified orders get the
                                                // success code. In plain mode the shipped ones are
                                                // relabelled to status "22" further down.
                                                paymentResult.setErrorCode("" + PaymentStatusCode.ORDER_VERIFY_SUCCESS);
                                                paymentResult.setErrorDesc("订单校验成功");

                                            } else if ("-1".equalsIgnoreCase(result)) {
                                                //-1:表示验单失败，删除本地订单
                                                paymentResult.setStatus("3");
                                                FtOrder dborder = FTPDBUtil.getInstance().selectOrderByPOrderId(orderId);
                                                if (dborder != null && !TextUtils.isEmpty(dborder.getC_token())) {
                                                    thirdPartyOrderFulfillment(dborder.getC_token(), dborder.getType());
                                                }
                                                FTPDBUtil.getInstance().deletePOrderById(orderId);

                                                String eCode = rs.getString("error_code");
                                                paymentResult.setErrorCode(eCode);
                                                paymentResult.setErrorDesc("Payment verify failed.Server error code:" + eCode);
                                            } else {
                                                //其余情况：把服务端错误码回调给client
                                                paymentResult.setStatus("4");
                                                String eCode = rs.getString("error_code");
                                                paymentResult.setErrorCode(eCode);
                                                paymentResult.setErrorDesc("Payment verify failed.Server error code:" + eCode);

                                                //100003：消耗并删除本地订单，不再补单
                                                if ("100003".equalsIgnoreCase(eCode)) {
                                                    FtOrder dborder = FTPDBUtil.getInstance().selectOrderByPOrderId(orderId);
                                                    if (dborder != null && !TextUtils.isEmpty(dborder.getC_token())) {
                                                        thirdPartyOrderFulfillment(dborder.getC_token(), dborder.getType());
                                                    }
                                                    FTPDBUtil.getInstance().deletePOrderById(orderId);
                                                }
                                            }
                                            break;
                                        }
                                    }

                                    //返回给client的数据
                                    ArrayList<PaymentResult> orderlist = new ArrayList<>();
                                    // Second pass builds the list for the caller. In reissue mode,
                                    // results the server marked shipped ("1") are left out. For
                                    // example, reissuing three orders where the server reports one
                                    // as shipped returns two.
                                    for (final PaymentResult paymentResult : results) {
                                        if (reissuePurchase && !paymentResult.shipped.equals("1")) {
                                            //补单没有发货的数据，丢给补单回调
                                            orderlist.add(paymentResult);
                                            LogUtil.v("<verifyOrders> 添加补单数据：" + paymentResult.getId() + " | " + paymentResult.getOrderID());
                                        }

                                        // A plain verify returns every result, and shipped ones
                                        // are relabelled status "22" with an already-shipped
                                        // description.
                                        if (!reissuePurchase) {
                                            //验单的数据，丢给验单回调
                                            if (paymentResult.shipped.equals("1")) {
                                                paymentResult.setStatus("22");
                                                paymentResult.setErrorDesc("该订单已发货");
                                            }
                                            LogUtil.v("<verifyOrders> 添加验单数据：" + paymentResult.getId() + " | " + paymentResult.getOrderID());
                                            orderlist.add(paymentResult);
                                        }

                                        //使用主订单的sdkPayTrackId
                                        if (AFtPaySDK.this.paymentResult != null) {
                                            paymentResult.setSdk_payment_track_id(AFtPaySDK.this.paymentResult.getSdk_payment_track_id());
                                        } else {
                                            paymentResult.setSdk_payment_track_id("");
                                        }
                                        // Each returned or dropped result gets a response tracking
                                        // event carrying the current purchase's track id.
                                        ThirdTrackUtil.getInstance().trackSuccessful("PayCheckResponse", paymentResult);
                                    }

                                    // The callback receives a new list rather than the input list.
                                    // In plain mode it holds the same objects in the same order.
                                    verifyCallback.onOrderVerifyResult(orderlist);
                                    LogUtil.print("<verifyOrders> 订单验证完成：" + ids + " | mResponse.getBody() = " + mResponse.getBody());
                                } catch (JSONException e) {
                                    // Local rows already changed for earlier entries stay changed,
                                    // while verifyFailed overwrites every result in the batch with
                                    // status "3".
                                    e.printStackTrace();
                                    String code = "" + PaymentStatusCode.ORDER_VERIFY_EXCEPTION;
                                    verifyFailed(results, code, "验证订单Json解析异常", verifyCallback);
                                }

                            } else {
                                // A 200 response with an empty body is treated as a server error:
                                // status "3" with ORDER_VERIFY_SERVER_ERROR.
                                String code = "" + PaymentStatusCode.ORDER_VERIFY_SERVER_ERROR;
                                errMsg = "验证订单Body为空";
                                verifyFailed(results, code, errMsg, verifyCallback);
                            }
                        } else {
                            LogUtil.v("<verifyOrders> " + "订单验证完成：" + ids + " | httpcode = " + httpcode);
                            String code;
                            // -101 from the http layer maps to CLIENT_REQUEST_ERROR with a
                            // check-network message, and every other non-200 code maps to
                            // PRE_ORDER_SERVER_ERROR. Both use status "4" rather than the "3" used
                            // for server rejections, and neither touches local rows.
                            if (-101 == httpcode) {
                                code = "" + PaymentStatusCode.CLIENT_REQUEST_ERROR;
                                errMsg = "验证订单失败，请检查网络！";
                            } else {
                                code = "" + PaymentStatusCode.PRE_ORDER_SERVER_ERROR;
                                errMsg = "验证订单失败，未知网络错误";
                            }
                            ThirdTrackUtil.getInstance().trackFailed("PayCheckResponse", paymentResult, code, errMsg);
                            verifyResult(results, "4", code, errMsg, verifyCallback);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // An exception thrown while issuing the request also ends in status "4" with
            // ORDER_VERIFY_EXCEPTION for the whole batch.
            e.printStackTrace();
            LogUtil.e("<verifyOrders> 验证订单失败，网络异常");
            String code = "" + PaymentStatusCode.ORDER_VERIFY_EXCEPTION;
            String msgs = "验证订单失败，网络异常";
            verifyResult(results, "4", code, msgs, verifyCallback);
        }
    }

    /**
     * Marks the batch as verify failures (status "3") and reports it.
     */
    protected void verifyFailed(ArrayList<PaymentResult> results, String code, String errMsg, ListVerifyCallback verifyCallback) {
        verifyResult(results, "3", code, errMsg, verifyCallback);
    }

    /**
     * Overwrites status, code and description on every result, turning a null code or message into
     * "". It then hands the same list to the callback and sends one tracking event for the current
     * purchase rather than for each result.
     */
    protected void verifyResult(ArrayList<PaymentResult> results, String status, String code, String errMsg, ListVerifyCallback verifyCallback) {
        for (PaymentResult paymentResult : results) {
            paymentResult.setStatus(status);
            paymentResult.setErrorCode(code == null ? "" : code);
            paymentResult.setErrorDesc(errMsg == null ? "" : errMsg);
        }
        verifyCallback.onOrderVerifyResult(results);
        ThirdTrackUtil.getInstance().trackSuccessful("PayCheckSent", paymentResult);
    }

    /**
     * 预下单，注册订单
     */
    protected boolean orderRegist() {
        // Returns true as soon as the request is sent. The outcome arrives later, either through
        // startPayFlow on success or through onPayFailed (status "2") on failure. A false return
        // means nothing was sent and no callback will follow.
        LogUtil.i("<orderRegist>");
        if (FTPHttpAgency.getInstance() == null) {
            LogUtil.e("<orderRegist> http is null!");
            return false;
        }

        // Both the pre-order to send and the result that receives the server id must be present.
        if (orderInfo == null || paymentResult == null) {
            LogUtil.e("<orderRegist> order register no data");
            return false;
        }

        ThirdTrackUtil.getInstance().trackSuccessful("PayOrderRequest", paymentResult);

        FTPHttpAgency.getInstance().payOrderRegist(orderInfo, new IFtHttpCallBack() {
            @Override
            public void onResponse(int code, FtRequest request, FtResponse mResponse, String errMsg) {
                LogUtil.v("<orderRegist> code = " + code + "\nrequest = " + request + "\nresponse = " + mResponse);
                if (code == 200) {
                    String body = mResponse.getBody();
                    LogUtil.print("body=" + body);
                    if (TextUtils.isEmpty(body)) {
                        ThirdTrackUtil.getInstance().trackFailed("PayOrderResponse", paymentResult, "", "预订单错误：body未空");
                        onPayFailed(PaymentStatusCode.PRE_ORDER_SERVER_ERROR, "预订单错误：body未空");
                        return;
                    }

                    try {
                        JSONObject mJson = new JSONObject(body);
                        //result为0表示注册成功
                        String result = mJson.getString("result");
                        // On "0" the server id becomes the pre-order id of both orderInfo and
                        // paymentResult. orderInfo is saved before startPayFlow runs, so the local
                        // row already exists under the server id when the store flow begins.
                        if ("0".equalsIgnoreCase(result)) {
                            String serviceOrderId = mJson.getString("id");
                            orderInfo.setP_order_id(serviceOrderId);
                            paymentResult.setId(serviceOrderId);
                            orderInfo.save2db();

                            ThirdTrackUtil.getInstance().trackSuccessful("PayOrderResponse", paymentResult);
                            //登记订单入库成功后，执行支付流程
                            startPayFlow(activity, orderInfo.getProduct_id(), orderInfo.getProductType(), orderInfo.getPayload());

                        } else {
                            String eCode = mJson.getString("error_code");
                            ThirdTrackUtil.getInstance().trackFailed("PayOrderResponse", paymentResult, eCode, "预订单失败，服务端错误码：" + eCode);
                            // The server's error code is converted to int and reported as the
                            // payment failure code.
                            onPayFailed(Integer.valueOf(eCode), "预订单失败，服务端错误码：" + eCode);
                        }

                    } catch (JSONException e1) {
                        ThirdTrackUtil.getInstance().trackFailed("PayOrderResponse", paymentResult, "", "预订单Json解析异常");
                        onPayFailed(PaymentStatusCode.PRE_ORDER_EXCEPTION, "预订单错误：Json解析异常");
                    }
                } else {
                    // Same -101 convention as verifyOrders: a network failure versus any other
                    // transport error.
                    if (-101 == code) {
                        ThirdTrackUtil.getInstance().trackFailed("PayOrderResponse", paymentResult, code + "", "预订单请求失败，请检查网络");
                        onPayFailed(PaymentStatusCode.CLIENT_REQUEST_ERROR, "预订单请求失败，请检查网络");
                    } else {
                        ThirdTrackUtil.getInstance().trackFailed("PayOrderResponse", paymentResult, code + "", "预订单请求失败，未知网络错误");
                        onPayFailed(PaymentStatusCode.PRE_ORDER_SERVER_ERROR, "预订单请求失败，未知网络错误");
                    }

                }
            }
        });
        // Only means the request was queued; it says nothing about whether registration succeeded.
        return true;
    }

    /**
     * Name shown in the not-initialised log line of isInit().
     */
    public abstract String getPlatform();

    /**
     * Sent to the server by verifyOrders and getSubsOrders, and compared with the Amazon code by
     * reissuePurchase.
     */
    public abstract int getPlatformCode();

    /**
     * Called with a row's stored token and product type whenever an order is settled: verified and
     * shipped, rejected, error 100003, or consumed by finishProduct.
     */
    protected abstract void thirdPartyOrderFulfillment(String token, String productType);

    /**
     * 开启支付的流程
     */
    protected abstract void startPayFlow(Activity activity, String productId, int productType, String extData);

    /**
     * Status "2" is a failed payment. onPayCanceled uses "9" for a user cancel.
     */
    protected void onPayFailed(int code, String msg) {
        onPayResult("2", code, msg);
    }

    protected void onPayCanceled(int code, String msg) {
        onPayResult("9", code, msg);
    }

    /**
     * Converts an int code to a string so every payment result carries a string error code.
     */
    protected void onPayResult(String status, int code, String msg) {
        onPayResult(status, String.valueOf(code), msg);
    }

    /**
     * 支付初始前的失败回调
     */
    protected void onPayInitError(int code, String errorDesc, String productId, String ext, PaymentCallback callback) {
        // Builds a fresh result instead of using the shared field, because no purchase exists yet.
        // The same object is sent first as a payment result with status "2" and then as a verify
        // result with status "3", so a caller that keeps the reference sees "3".
        PaymentResult paymentResult = new PaymentResult();
        paymentResult.setExt(ext);
        paymentResult.setProductID(productId);
        paymentResult.setUserID(WELVIMEX.USER_ID);
        paymentResult.setStatus("2");
        paymentResult.setErrorCode(code + "");
        paymentResult.setErrorDesc(errorDesc);

        LogUtil.i("<CallBack> <支付> = " + paymentResult.toJSONObject().toString());
        callback.onPaymentResult(paymentResult);

        paymentResult.setStatus("3");
        LogUtil.i("<CallBack> <验单> = " + paymentResult.toJSONObject().toString());
        callback.onOrderVerifyResult(paymentResult);
    }

    /**
     * 回调支付结果
     *
     * @param status， 1 支付成功，2：支付失败，9：用户主动取消支付,3：验单失败
     */
    private void onPayResult(String status, String errCode, String errMsg) {
        // Does nothing, not even tracking, unless both payCallback and paymentResult are set.
        // Tracking runs before the new status, code and message are written into the result.
        LogUtil.i("<onPayResult> status = " + status + " | code=" + errCode + " | msg = " + errMsg);
        if (payCallback != null && paymentResult != null) {
            if ("1".equals(status)) {
                ThirdTrackUtil.getInstance().trackSuccessful("PayResultSent", paymentResult);
            } else {
                ThirdTrackUtil.getInstance().trackFailed("PayResultSent", paymentResult, errCode, errMsg);
            }
            paymentResult.setStatus(status);
            paymentResult.setErrorCode(errCode);
            paymentResult.setErrorDesc(errMsg);
            LogUtil.i("<CallBack> <支付> = " + paymentResult.toJSONObject().toString());
            payCallback.onPaymentResult(paymentResult);
        }
    }

    //验单失败
    protected void onVerifyFailed(int code, String msg) {
        // Requires paymentResult. It is marked status "3" with the given code and then delivered
        // through the overload below.
        if (paymentResult != null) {
            paymentResult.setStatus("3");
            paymentResult.setErrorCode(String.valueOf(code));
            paymentResult.setErrorDesc(msg);
            LogUtil.i("<CallBack> <验单> = " + paymentResult.toJSONObject().toString());
            onVerifyFailed(paymentResult);
        }
    }

    /**
     * Delivers the given result as a verify result only when payCallback is set.
     */
    protected void onVerifyFailed(PaymentResult paymentResult) {
        LogUtil.i("<onVerifyFailed>");
        if (payCallback != null) {
            LogUtil.i("<CallBack> <验单> = " + paymentResult.toJSONObject().toString());
            payCallback.onOrderVerifyResult(paymentResult);
        }
    }

    /**
     * Static and set only after a delivered init result. Once true, no later callBackInitResult
     * reaches any initCallback, including one set by a later init.
     */
    private static boolean isCallback;

    /**
     * The result is sent as "1" for success and "0" for failure. The tracking channel comes from
     * the runtime class's simple name, so any class named other than GooglePaySDK, HuaweiSDK or
     * AmazonPaySDK, including a further subclass of one of them, tracks an empty channel.
     */
    public synchronized void callBackInitResult(boolean isSuccess, String msg) {
        if (initCallback == null) {
            LogUtil.e("<callBackInitResult> InitCallbackForUnity is null");
            return;
        }
        // Later calls are dropped. msg only appears in the log and the tracking event.
        if (isCallback) {
            LogUtil.v("<callBackInitResult> InitCallbackForUnity already callback , now is " + msg);
            return;
        }

        if (initCallback != null) {
            LogUtil.i("<CallBack> <初始化> = " + (isSuccess ? "成功" : "失败"));

            initCallback.onInitResult(isSuccess ? "1" : "0");//1初始化成功，0初始化失败
            // The flag is set after onInitResult returns, so if that callback throws, a later call
            // can still report.
            isCallback = true;

            String channel = "";
            if (getClass().getSimpleName().equals("GooglePaySDK")) {
                channel = "google";
            } else if (getClass().getSimpleName().equals("HuaweiSDK")) {
                channel = "huawei";
            } else if (getClass().getSimpleName().equals("AmazonPaySDK")) {
                channel = "amazon";
            }

            ThirdTrackUtil.getInstance().trackInit(isSuccess, "", msg, channel);
        }
    }


    /**
     * Database-only sync: reports failed, cancelled and consumed rows and deletes abandoned "6"
     * rows.
     */
    public void updateStatusByDb() {
        updateStatusByDb(false, null);
    }

    /**
     * 更新订单同步状态
     */
    public void updateStatusByDb(boolean byFinish, final ArrayList<FtOrder> orderList) {
        // Builds the list of order states, sends it to the server, and on a 200 response lets
        // deleteOrder remove the rows the server names.
        LogUtil.i("<updateStatusByDb>");
        // Returns before raising isConnect, so a missing context never blocks a later sync.
        if (WELVIMEX.appContext == null) {
            LogUtil.e("<updateStatusByDb> Context is null!");
            return;
        }

        if (isConnect)
            return;  //防止连点情况连续调用

        isConnect = true;
        JSONArray jsonarray;

        // With byFinish, the given finished orders plus failed and cancelled rows are sent.
        // Otherwise failed, cancelled and consumed ("21") rows are read from the database.
        if (byFinish) {
            jsonarray = getJsonArrayAll(orderList);
        } else {
            jsonarray = getJsonArrayByFailedAndCancel();
        }
        // An empty list lowers the guard and returns without a request. A non-empty list is
        // tracked, then sent.
        if (jsonarray.length() != 0) {
            try {//埋点，需要同步的订单
                ThirdTrackUtil.getInstance().track("SdkPayBuyUpdateOrder", true,
                        "", "", paymentResult, new JSONObject().put("updateOrder", jsonarray).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            isConnect = false;
            LogUtil.v("<updateStatusByDb> 没有订单信息可同步状态");
            return;
        }
        // Only a 200 response leads to deletions. Other codes are tracked and the rows stay for
        // the next sync.
        FTPHttpAgency.getInstance().updateStatus(jsonarray, new IFtHttpCallBack() {
            @Override
            public void onResponse(int code, FtRequest request, FtResponse mResponse, String errMsg) {
                isConnect = false;
                LogUtil.v("<updateStatusByDb> " + "code = " + code + "\nrequest = " + request + "\nresponse = " + mResponse);
                if (code == 200) {
                    String body = mResponse.getBody();
                    deleteOrder(body);
                } else {
                    ThirdTrackUtil.getInstance().trackFailed("SdkPayBuyUpdateOrder", paymentResult, code + "", "");
                }

            }
        });

    }

    //全部，分状态组装为json格式数据
    private JSONArray getJsonArrayAll(final ArrayList<FtOrder> updateOrder) {
        // Only rows of the current WELVIMEX.USER_ID are read.
        ArrayList<FtOrder> userOrders = FTPDBUtil.getInstance().
                selectOrderByUserId(WELVIMEX.USER_ID);
        JSONArray jsonarrayList = new JSONArray();
        try {
            // Every caller-given order is sent as finish, whatever its stored status, with "" for
            // an empty user id.
            if (updateOrder != null && updateOrder.size() > 0) {
                for (FtOrder orders : updateOrder) {
                    JSONObject data = new JSONObject();
                    data.put("status", FTPConstant.PayStatus.finish.name());
                    data.put("order_id", orders.getP_order_id());
                    data.put("user_id", TextUtils.isEmpty(orders.getUser_id()) ? "" : orders.getUser_id());
                    jsonarrayList.put(data);
                }
            }

            // From the database, "2" rows are sent as fail and "9" rows as cancel, and all other
            // statuses are skipped. "21" rows are not added here, so orders just consumed by
            // finishProduct appear only once, through the given list.
            for (FtOrder ord : userOrders) {
                if ("2".equalsIgnoreCase(ord.getStatus()) || "9".equalsIgnoreCase(ord.getStatus())) {
                    JSONObject data = new JSONObject();
                    if ("2".equalsIgnoreCase(ord.getStatus())) {
                        data.put("status", FTPConstant.PayStatus.fail.name());
                    } else if ("9".equalsIgnoreCase(ord.getStatus())) {
                        data.put("status", FTPConstant.PayStatus.cancel.name());
                    }
                    data.put("order_id", ord.getP_order_id());
                    data.put("user_id", TextUtils.isEmpty(ord.getUser_id()) ? "" : ord.getUser_id());
                    jsonarrayList.put(data);
                }
            }
        } catch (JSONException e) {
            // A JSONException stops the loop, and whatever entries were already built are
            // returned.
            e.printStackTrace();
        }
        return jsonarrayList;
    }

    /**
     * Maps the current user's rows: "6" rows are deleted locally without telling the server, "21"
     * is sent as finish, "2" as fail and "9" as cancel. "1" and "0" rows are skipped, which leaves
     * them for reissuePurchase. For example, rows in "6", "21" and "1" give one deletion and one
     * finish entry.
     */
    private JSONArray getJsonArrayByFailedAndCancel() {
        ArrayList<FtOrder> orderList = FTPDBUtil.getInstance().
                selectOrderByUserId(WELVIMEX.USER_ID);
        JSONArray jsonarrayList = new JSONArray();
        try {
            for (FtOrder ord : orderList) {
                if ("6".equalsIgnoreCase(ord.getStatus())) {
                    FTPDBUtil.getInstance().deletePOrderById(ord.getP_order_id());
                } else if ("2".equalsIgnoreCase(ord.getStatus()) || "9".equalsIgnoreCase(ord.getStatus()) || "21".equalsIgnoreCase(ord.getStatus())) {
                    JSONObject data = new JSONObject();
                    if ("21".equalsIgnoreCase(ord.getStatus())) {
                        data.put("status", FTPConstant.PayStatus.finish.name());
                    } else if ("2".equalsIgnoreCase(ord.getStatus())) {
                        data.put("status", FTPConstant.PayStatus.fail.name());
                    } else if ("9".equalsIgnoreCase(ord.getStatus())) {
                        data.put("status", FTPConstant.PayStatus.cancel.name());
                    }
                    data.put("order_id", ord.getP_order_id());
                    data.put("user_id", TextUtils.isEmpty(ord.getUser_id()) ? "" : ord.getUser_id());
                    jsonarrayList.put(data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonarrayList;
    }

    /**
     * Expects a body with a boolean "status" and an "orders" array whose entries hold "order_id".
     * The array and each entry are parsed again from their string form. Any exception, such as a
     * null or malformed body, is swallowed, and rows deleted before the failure stay deleted.
     */
    private void deleteOrder(String body) {
        try {
            JSONObject mJson = new JSONObject(body);//json响应的最外层部分
            boolean status = mJson.getBoolean("status");
            // A false status deletes nothing, so the rows are sent again on the next sync.
            if (!status) {
                //false表示请求失败
                return;
            }
            JSONArray orders = new JSONArray(mJson.getString("orders"));
            try {//埋点，需要删除的本地订单
                ThirdTrackUtil.getInstance().track("SdkPayBuyUpdateOrder", true,
                        "", "", paymentResult, new JSONObject().put("deleLocalOrder", orders).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < orders.length(); i++) {
                JSONObject rs = new JSONObject(orders.getString(i));
                String orderid = rs.getString("order_id");
                FTPDBUtil.getInstance().deletePOrderById(orderid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void pay(final Activity activity, final String productId, final String productType, int productPrice
            , final String extData, final PaymentCallback callback) {
        // Public entry point. It validates its inputs, then runs the overridable IabCallBack pay
        // on the UI thread with an adapter that forwards both kinds of result to the caller on the
        // UI thread.
        LogUtil.i("<pay>" +
                "\nActivity:" + (activity == null ? "null" : activity.getLocalClassName()) +
                "\n用户ID:" + WELVIMEX.getUserId() +
                "\n商品ID:" + productId +
                "\n商品类型:" + productType +
                "\n商品定价:" + productPrice +
                "\n透传数据:" + extData +
                "\nPaymentCallback:" + callback);
        // With a null callback nothing runs and no result is ever delivered.
        if (callback == null) return;

        // The checks run in this order: not initialised, null activity, empty user id. Each
        // failure gives the caller both a payment result (status "2") and a verify result (status
        // "3").
        if (!isInit()) {
            LogUtil.sendMessageReceiver("<pay>: 必须先进行初始化");
            onPayInitError(PaymentStatusCode.INIT_ERROR, "WELVIMEX not init.", productId, extData, callback);
            return;
        }

        if (activity == null) {
            onPayInitError(PaymentStatusCode.INIT_ERROR, "WELVIMEX pay param activity is null.", productId, extData, callback);
            return;
        }

        if (TextUtils.isEmpty(WELVIMEX.getUserId())) {
            onPayInitError(PaymentStatusCode.ERROR_USERID, "userId is null", productId, extData, callback);
            return;
        }

        //更新全局Context为当前activity
        WELVIMEX.appContext = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The anonymous IabCallBack argument selects the overridable overload, not this
                // one, so there is no recursion.
                pay(activity, productId, productType, productPrice, extData, new IabCallBack() {
                    @Override
                    public void onPaymentResult(final PaymentResult paymentResult) {
                        if (paymentResult == null)
                            return;
                        // A result that is not status "1" is followed by a verify result on the
                        // same object, so a failed or cancelled payment still ends the verify flow
                        // for the caller.
                        final boolean paid = "1".equalsIgnoreCase(paymentResult.getStatus());
                        //支付结果
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null)
                                    callback.onPaymentResult(paymentResult);

                                //支付未成功时同时回调验单结果
                                if (!paid) {
                                    // A payment not in status "1" also ends with a verify result,
                                    // after the payment result, so the caller always gets both
                                    // callbacks.
                                    onOrderVerifyResult(paymentResult);
                                }
                            }
                        });
                    }

                    @Override
                    public void onOrderVerifyResult(final PaymentResult paymentResult) {
                        if (paymentResult == null)
                            return;
                        // secondCheck runs on the calling thread before the result is posted to
                        // the UI thread.
                        paymentResult.secondCheck();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null)
                                    callback.onOrderVerifyResult(paymentResult);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void pay(final Activity activity, final String productId, String productType, int usdBasePrice
            , final String extData, final PaymentCallbackForUnity callback) {
        // Each result reaches the Unity callback as its JSON string. The wrapper passed down is
        // never null, so the null check in pay never stops a Unity call, and callback itself is
        // used without a check.
        LogUtil.i("<pay><unity>");

        pay(activity, productId, productType, usdBasePrice, extData, new PaymentCallback() {
            @Override
            public void onPaymentResult(PaymentResult paymentResult) {
                callback.onPaymentResult(paymentResult.toJSONObject().toString());
            }

            @Override
            public void onOrderVerifyResult(PaymentResult paymentResult) {
                callback.onOrderVerifyResult(paymentResult.toJSONObject().toString());
            }
        });
    }

    /**
     * In this class this and the list-based getProductItems do nothing and never call the
     * callback. The Unity variants below end up here too.
     */
    @Override
    public void getProductItemsInfo(Activity activity, List<String> inappIds, List<String> subsIds, GetProductsCallback callback) {

    }

    @Override
    public void getProductItems(Activity activity, List<String> productIds, String productType, GetProductsCallback callback) {

    }

    @Override
    public void getProductItemsInfo(Activity activity, String inappIdsJson, String subsIdsJson, final GetProductsCallbackForUnity callback) {
        LogUtil.i("<getProductItemsInfo><unity>");

        // Unity passes the id lists as JSON strings, which JSONUtil turns into lists. The label
        // given to the adapter appears only in its log lines.
        getProductItemsInfo(activity, JSONUtil.convertUnityJsonList(inappIdsJson), JSONUtil.convertUnityJsonList(subsIdsJson), new UnityConvertGetProductsCallback(activity, callback, "获取所有商品"));
    }

    @Override
    public void getProductItems(Activity activity, String productIdsJson, String productType, final GetProductsCallbackForUnity callback) {
        LogUtil.i("<getProductItems><unity>");

        getProductItems(activity, JSONUtil.convertUnityJsonList(productIdsJson), productType, new UnityConvertGetProductsCallback(activity, callback, "获取" + productType + "商品"));
    }

    /**
     * 补单流程
     */
    @Override
    public void reissuePurchase(Activity activity, final ReissueCallback delayCallback) {
        // Collects local orders that are paid or verified and have a store order id and token,
        // verifies them in reissue mode, and hands back the unshipped results. Every refusal
        // reports null to the callback. The begin event is tracked even when the callback turns
        // out to be null.
        LogUtil.i("<reissuePurchase>");
        ThirdTrackUtil.getInstance().trackSuccessful("PayReissueBegin", paymentResult);
        if (delayCallback == null) {
            return;
        }

        if (!isInit()) {
            LogUtil.sendMessageReceiver("<reissuePurchase> 必须先进行初始化");
            delayCallback.onReissueVerifyResult(null);
            return;
        }

        if (activity == null) {
            delayCallback.onReissueVerifyResult(null);
            return;
        }

        // The shared lock turns a second reissue, while one is in flight, into an immediate null
        // result.
        if (reissueIsLock) {
            LogUtil.sendMessageReceiver("<reissuePurchase> 补单进行中，不能重复进行补单");
            delayCallback.onReissueVerifyResult(null);
            return;
        }
        if (TextUtils.isEmpty(WELVIMEX.USER_ID)) {
            LogUtil.sendMessageReceiver("<reissuePurchase> userId is null");
            delayCallback.onReissueVerifyResult(null);
            return;
        }

        reissueIsLock = true;
        //这里获取的result可能会有两种以上订单status的数据
        ArrayList<FtOrder> list = FTPDBUtil.getInstance().selectOrder();
        final ArrayList<PaymentResult> results = new ArrayList<>();
        for (FtOrder ord : list) {
            //只补支付成功或验证成功、且有三方订单号和token的订单
            if (("1".equalsIgnoreCase(ord.getStatus()) || "0".equalsIgnoreCase(ord.getStatus()))
                    && !TextUtils.isEmpty(ord.getC_order_id())
                    && !TextUtils.isEmpty(ord.getC_token())) {

                // The Amazon channel also requires a stored Amazon user id. Rows without one are
                // skipped.
                if (getPlatformCode() == FTPConstant.PlatformName.Amazon.getCode()) {
                    if (TextUtils.isEmpty(ord.getAmazonUserId())) continue;
                }

                // Rebuilds a request entry from the stored row. The stored token goes into the
                // purchase token field whatever the platform, and a null Amazon id becomes "".
                PaymentResult rs = new PaymentResult();
                rs.setId(ord.getP_order_id());
                rs.setExt(ord.getPayload());
                rs.setProductID(ord.getProduct_id());
                rs.setPrice(ord.getPrice());
                rs.setStatus(ord.getStatus());
                rs.setUserID(ord.getUser_id());
                rs.setOrderID(ord.getC_order_id());
                rs.setCurrency(ord.getCurrency_code());
                rs.setGooglePurchaseToken(ord.getC_token());
                rs.setAmazonUserId(ord.getAmazonUserId() == null ? "" : ord.getAmazonUserId());
                rs.setProductType(ord.getType());
                results.add(rs);

                ThirdTrackUtil.getInstance().trackSuccessful("PayReissueLocal", rs);
            }
        }
        // Reissue mode returns only results the server did not mark shipped. If no row qualifies,
        // the empty list comes straight back and the callback gets null.
        verifyOrders(results, new ListVerifyCallback() {
            @Override
            public void onOrderVerifyResult(final ArrayList<PaymentResult> results) {
                reissueIsLock = false;
                // The null result is delivered on whatever thread runs the verify callback, while
                // a non-empty list is posted to the UI thread.
                if (results == null || results.isEmpty()) {
                    LogUtil.sendMessageReceiver("<reissuePurchase> 沒有漏单需要验证.");
                    LogUtil.i("<CallBack> <补单> = 沒有漏单需要验证");
                    delayCallback.onReissueVerifyResult(null);
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An exception from the tracking loop or from the caller's callback is
                            // caught and printed, so it does not escape the UI runnable.
                            try {
                                int length = results.size();
                                for (int i = 0; i < length; i++) {
                                    LogUtil.i("<CallBack> <补单> " + (i + 1) + "/" + length + " = " + results.get(i).toJSONObject().toString());
                                    ThirdTrackUtil.getInstance().trackSuccessful("PayCheckSent", results.get(i));
                                }
                                delayCallback.onReissueVerifyResult(results);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }, true);
    }

    @Override
    public void reissuePurchase(Activity activity, final ReissueCallbackForUnity callback) {
        LogUtil.i("<reissuePurchase><unity>");
        reissuePurchase(activity, new ReissueCallback() {
            @Override
            public void onReissueVerifyResult(ArrayList<PaymentResult> list) {
                // The Unity side receives the list wrapped as a JSON object under the key
                // "target".
                JSONArray jarray = JSONUtil.list2JSONArray(list);
                JSONObject jobj = new JSONObject();
                try {
                    jobj.put("target", jarray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onReissueVerifyResult(jobj.toString());
            }
        });
    }

    @Override
    public void getSubsOrders(Activity activity, final GetSubsOrdersCallbackForUnity callback) {
        LogUtil.i("<getSubsOrders>");
        if (callback == null) {
            return;
        }

        if (!isInit()) {
            LogUtil.e("<CallBack> <用户订阅> = 渠道SDK未初始化！");
            callback.onFailed("-999");
            return;
        }

        if (TextUtils.isEmpty(WELVIMEX.USER_ID)) {
            LogUtil.e("<CallBack> <用户订阅> = 用户id不能为空！");
            callback.onFailed("" + PaymentStatusCode.ERROR_USERID);
            return;
        }

        FTPHttpAgency.getInstance().getSubsOrders(String.valueOf(getPlatformCode()), callback);

    }

    /**
     * In this class this does nothing and never calls cb.
     */
    @Override
    public void getSubsOrdersInAccount(Activity activity, final GetSubsOrdersCallbackForUnity cb) {

    }

    @Override
    public void updateUserId(String userId) {
        // An empty or null id is ignored. The tracking event is sent before the assignment, so it
        // records the previous WELVIMEX.USER_ID.
        LogUtil.i("<updateUserId> userId = " + userId);
        if (!TextUtils.isEmpty(userId)) {
            ThirdTrackUtil.getInstance().updateUserId(userId);
            ThirdTrackUtil.getInstance().track("SdkPayUpdateUserId", true, "", "", paymentResult, WELVIMEX.USER_ID);

            WELVIMEX.USER_ID = userId;
        }
    }

    /**
     * 游戏主动消耗订单接口
     *
     * @param productId      商品ID
     * @param isNotifyServer 是否通知服务器同步订单状态
     */
    @Override
    public void finishProduct(String productId, boolean isNotifyServer) {
        // Consumes every "1" or "0" row of the product: the row is marked "21" and the store
        // purchase finished. Without server notice the row is then deleted; with notice, the
        // consumed orders are synced as finish and their rows are removed only when the server
        // confirms them. For example, rows in "1", "2" and "0" give two consumed orders.
        LogUtil.i("<finishProduct> productId = " + productId + " | isNotifyServer = " + isNotifyServer);
        if (!isInit()) {
            LogUtil.e("<getSubsOrders> 渠道SDK未初始化！");
            return;
        }

        ThirdTrackUtil.getInstance().track("SdkPayClientFinish", true, "", "", paymentResult, productId);

        if (TextUtils.isEmpty(productId)) {
            LogUtil.e("<finishProduct> finishProduct error because productId is null");
            return;
        }
        ArrayList<FtOrder> orders = FTPDBUtil.getInstance().selectOrderByProductId(productId);
        ArrayList<FtOrder> resultOrders = new ArrayList<>();
        if (orders == null || orders.size() == 0) {
            LogUtil.i("<finishProduct> 没有可消耗的订单");
            return;
        }

        for (FtOrder order : orders) {
            if (order.getStatus().equals("1") || order.getStatus().equals("0")) {
                LogUtil.i("<finishProduct> 查找到用户id'" + order.getUser_id()
                        + "'的'支付成功'和'验证成功'的订单 : 预订单号 = " + order.getP_order_id() + " | 三方订单号 = " + order.getC_order_id() + " | 商品类型 = " + order.getType());
                // Only the database row changes to "21". The FtOrder object in resultOrders keeps
                // its old status, which getJsonArrayAll ignores because it sends every given order
                // as finish.
                FTPDBUtil.getInstance().updateOrderByPOrderId(order.getP_order_id(), "21");                   //更新原始订单消耗状态
                resultOrders.add(order);
                ThirdTrackUtil.getInstance().trackSuccessful("PayEnd", paymentResult);
                //三方发货回调
                thirdPartyOrderFulfillment(order.getC_token(), order.getType());

                //不通知服务器时直接删除本地订单
                if (!isNotifyServer) {
                    FTPDBUtil.getInstance().deletePOrderById(order.getP_order_id());
                }
            }
        }

        // If a sync is already running on this instance, nothing is sent. The rows stay "21", and
        // the next database sync reports them as finish.
        if (isNotifyServer) {
            updateStatusByDb(isNotifyServer, resultOrders);
        }
    }

    /**
     * Turns a product map into one JSON string of parallel "keys" and "values" arrays for Unity,
     * and posts every result to the UI thread of the stored activity.
     */
    class UnityConvertGetProductsCallback implements GetProductsCallback {
        private Activity activity;
        private GetProductsCallbackForUnity productCallback;
        /**
         * Label used only in log lines. It stays "" with the two-argument constructor.
         */
        private String name = "";

        public UnityConvertGetProductsCallback(Activity activity, GetProductsCallbackForUnity callback) {
            this.activity = activity;
            this.productCallback = callback;
        }

        public UnityConvertGetProductsCallback(Activity activity, GetProductsCallbackForUnity callback, String name) {
            this.activity = activity;
            this.productCallback = callback;
            this.name = name;
        }

        @Override
        public void onProductsInfo(final Map<String, PayProduct> products) {
            try {
                // A null map is a failure, while an empty map succeeds with two empty arrays.
                if (products == null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            productCallback.onFailed();
                        }
                    });
                    return;
                }
                JSONObject origin = new JSONObject();
                JSONArray keys = new JSONArray();// PayProduct中id
                JSONArray values = new JSONArray();
                Iterator<Map.Entry<String, PayProduct>> iterator = products.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, PayProduct> entry = iterator.next();
                    // Entries with an empty key or a null value are skipped, which keeps keys and
                    // values index-aligned. For example, {"a": p1, "": p2, "b": null} gives keys
                    // ["a"] and values holding only p1's JSON.
                    if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                        keys.put(entry.getKey());
                        values.put(entry.getValue().getJSONObject());
                    }
                }
                origin.put("keys", keys);
                origin.put("values", values);

                LogUtil.print(name + "成功" + origin.toString());

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        productCallback.onProductsInfo(origin.toString());
                    }
                });
            } catch (Exception e) {
                // Any exception while building the JSON turns into onFailed on the UI thread, so
                // Unity still receives an answer.
                LogUtil.e(name + " onProductsInfo 回调后出现异常！");
                e.printStackTrace();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        productCallback.onFailed();
                    }
                });
            }
        }

        @Override
        public void onFailed() {
            // The try also catches a failure to post, such as a NullPointerException when activity
            // is null, so onFailed never throws back into the channel code.
            try {
                // 回调切到主线程
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        productCallback.onFailed();
                    }
                });
            } catch (Exception e) {
                LogUtil.e(name + " onFailed 回调后出现异常！");
                e.printStackTrace();
            }
        }
    }

    public interface IMakeMissOrder {
        FtOrder makeOrder(FtOrder order);
    }

}
