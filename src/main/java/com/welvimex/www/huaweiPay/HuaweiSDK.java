/*
 * Connects the shared payment flow of AFtPaySDK to the HMS in-app purchase client, as a lazily
 * created singleton. Initialization asks the client whether the purchase environment is ready,
 * which may open a login screen, and the tri-state readiness flag it sets gates every later store
 * query. Once the environment is known to be ready, a sweep stores purchased consumables as paid
 * local orders. A purchase runs pay, then buyProduct, which first handles an item the account
 * already owns, then buyProductProcess for the price lookup and order registration, then
 * createPurchaseIntent. The purchase screen answers in onActivityResult, where the payload order
 * id and the signature are checked and the order is saved. The inherited orderInfo and
 * paymentResult objects are shared by all these steps, and each pay call replaces them.
 */
package com.welvimex.www.huaweiPay;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;

import com.welvimex.www.WELVIMEX;
import com.welvimex.www.callbacks.GetProductsCallback;
import com.welvimex.www.callbacks.GetSubsOrdersCallbackForUnity;
import com.welvimex.www.db.FTPDBUtil;
import com.welvimex.www.http.FTPHttpAgency;
import com.welvimex.www.logical.AFtPaySDK;
import com.welvimex.www.logical.FTPConstant;
import com.welvimex.www.logical.IActivityCallbackListener;
import com.welvimex.www.logical.IabCallBack;
import com.welvimex.www.logical.PaymentResult;
import com.welvimex.www.logical.PaymentStatusCode;
import com.welvimex.www.models.FTPConfig;
import com.welvimex.www.models.FtOrder;
import com.welvimex.www.models.PayProduct;
import com.welvimex.www.utils.LogUtil;
import com.welvimex.www.utils.ThirdTrackUtil;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements IActivityCallbackListener so that init can register it with WELVIMEX; it then
 * receives activity results and reacts only to its own two request codes.
 */
public class HuaweiSDK extends AFtPaySDK implements IActivityCallbackListener {

    /**
     * Set once by getInstance and never cleared, so every caller shares the same client, readiness
     * flags and current order state.
     */
    private static HuaweiSDK instance;
    private String TAG = "【" + this.getClass().getSimpleName() + "】";

    /**
     * Created in init; every method that calls the client relies on init having run first,
     * otherwise this is still null.
     */
    private IapClient iapClient;

    /**
     * Passed to startResolutionForResult so onActivityResult can tell the login screen (6666) from
     * the purchase screen (6667); the two values must stay distinct.
     */
    private static int ActivityRequestCode_EnvReady = 6666;
    private static int ActivityRequestCode_Purchase = 6667;

    private HuaweiSDK() {
    }

    /**
     * Creates the instance on the first call; the constructor is private, so this is the only way
     * to obtain one.
     */
    public static HuaweiSDK getInstance() {
        if (null == instance) {
            instance = new HuaweiSDK();
        }
        return instance;
    }

    /**
     * Order matters here: the client must exist before isEnvReady uses it, and the listener must
     * be registered before a login screen can answer through onActivityResult. isInit becomes true
     * at once, while readiness is reported later through callBackInitResult from the asynchronous
     * check.
     */
    @Override
    public void init(Activity activity) {
        super.init(activity);

        iapClient = Iap.getIapClient(activity);
        WELVIMEX.addActivityCallbackListener(this);
        isEnvReady(activity);

        LogUtil.sendMessageReceiver(getPlatform() + "初始化成功");
        isInit = true;
    }

    @Override
    public String getPlatform() {
        return FTPConstant.PlatformName.Huawei.getName();
    }

    @Override
    public int getPlatformCode() {
        return FTPConstant.PlatformName.Huawei.getCode();
    }

    /**
     * Builds a fresh order and result for this purchase, replacing any left from an earlier call,
     * and marks both "2". The status strings used in this class are "2" for pending or failed, "1"
     * for paid and "9" for canceled. After tracking PayBegin it hands over to buyProduct, which
     * checks readiness and owned items before anything is charged.
     */
    @Override
    public void pay(Activity activity, final String productID, String productType, int base_price, final String ext, IabCallBack payCallback) {
        super.pay(activity, productID, productType, base_price, ext, payCallback);

        orderInfo = new FtOrder();

        orderInfo.setUser_id(WELVIMEX.USER_ID);
        orderInfo.setProduct_id(productID);
        orderInfo.setBase_price(base_price);
        orderInfo.setPayload(ext);
        orderInfo.setType(productType);
        orderInfo.setChannel(getPlatform());
        orderInfo.setStatus("2");

        paymentResult = new PaymentResult();
        paymentResult.ext = ext;
        paymentResult.productID = productID;
        paymentResult.userID = WELVIMEX.getUserId();
        paymentResult.base_price = orderInfo.getBase_price();
        paymentResult.setStatus("2");
        paymentResult.setProductType(orderInfo.getType());
        ThirdTrackUtil.getInstance().trackSuccessful("PayBegin", paymentResult);
        buyProduct(productID, orderInfo.getProductType());
    }

    /**
     * Accepts either a numeric type string, mapped by convertProductType(int), or the word "subs".
     * For example, "2" parses to 2 and becomes IN_APP_SUBSCRIPTION. "subs" fails parsing and also
     * becomes IN_APP_SUBSCRIPTION, while other text such as "inapp" falls through to
     * IN_APP_CONSUMABLE.
     */
    public static int convertProductType(String payType) {
        try {//内购、订阅
            int code = Integer.parseInt(payType);
            return convertProductType(code);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            if (payType.equals("subs")) {// 订阅
                return IapClient.PriceType.IN_APP_SUBSCRIPTION;
            }
        }
        return IapClient.PriceType.IN_APP_CONSUMABLE;
    }

    /**
     * Stays null until the environment check answers. It becomes true once the check succeeds or a
     * login result returns code 0, and false when the check is known to fail. Store queries test
     * null and false separately, so callers can tell "not sure" apart from "not ready".
     */
    private Boolean isEnvReady = null;
    /**
     * Set when the check found no signed-in account; buyProduct uses it to run the check again,
     * and a successful login result clears it.
     */
    private boolean isAccountWaitLogin = false;

    /**
     * Runs asynchronously, and only the two callbacks change the flags. On success the missed
     * consumables are swept before init success is reported.
     */
    public void isEnvReady(final Activity activity) {
        iapClient.isEnvReady().addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                isEnvReady = true;
                LogUtil.i(TAG, "huawei isEnvReady true ");
                dealMissOrders();
                callBackInitResult(true, "");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only two IAP status codes are handled; any other code leaves the flag unset and
                // reports no init result.
                if (e instanceof IapApiException) {
                    Status status = ((IapApiException) e).getStatus();
                    // Not signed in: the client supplies a login screen, launched with the
                    // env-ready request code. Init is reported as successful here even though
                    // readiness stays unknown until onActivityResult; only a failed launch sets
                    // the flag to false. If there is no resolution, nothing is reported.
                    if (status.getStatusCode() == OrderStatusCode.ORDER_HWID_NOT_LOGIN) {
                        isAccountWaitLogin = true;
                        if (status.hasResolution()) {
                            try {
                                status.startResolutionForResult(activity, ActivityRequestCode_EnvReady);
                            } catch (IntentSender.SendIntentException sendError) {
                                isEnvReady = false;
                                LogUtil.i(TAG, "huawei isEnvReady false, start login SendIntentException: " + sendError.getMessage());
                            } catch (Exception ex) {
                                isEnvReady = false;
                                LogUtil.i(TAG, "huawei isEnvReady false, start login exception: " + ex.getMessage());
                            }
                            callBackInitResult(true, "");

                        }
                    } else if (status.getStatusCode() == OrderStatusCode.ORDER_ACCOUNT_AREA_NOT_SUPPORTED) {
                        isEnvReady = false;
                        LogUtil.i(TAG, "huawei isEnvReady false, not supported area");
                        callBackInitResult(false, this.getClass().getName() + " is not supported area");
                    }
                } else {
                    // An exception that is not an IapApiException is reported as the HMS Core
                    // service being absent, and readiness becomes false.
                    isEnvReady = false;
                    LogUtil.i(TAG, "huawei isEnvReady false exception: " + e.getMessage());
                    callBackInitResult(false, this.getClass().getName() + " is Not Installed HMS Core（APK）");
                }


            }
        });
    }

    /**
     * Handles the two screens launched with this class's request codes and ignores every other
     * request code.
     */
    @Override
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == ActivityRequestCode_EnvReady) {//检查环境是否ok
            LogUtil.i(TAG, "huawei isEnvReady resolution result " + requestCode);
            // A null intent from the login screen reports nothing and leaves both flags as they
            // were.
            if (data != null) {
                int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
                // Return code 0 makes readiness known and starts the missed-purchase sweep. Any
                // other code reports init failure and leaves the flags unchanged, so
                // isAccountWaitLogin stays set and the next buyProduct retries the check.
                if (returnCode == 0) {
                    callBackInitResult(true, "");
                    isAccountWaitLogin = false;
                    isEnvReady = true;
                    IapClientHelper.parseCarrierIdFromIntent(data);
                    dealMissOrders();

                } else {
                    callBackInitResult(false, "");
                }
            }
        } else if (requestCode == ActivityRequestCode_Purchase) {//购买
            LogUtil.i(TAG, "huawei pay activity finish");

            // A missing intent ends the purchase as failed before anything is saved or tracked.
            if (data == null) {
                LogUtil.i(TAG, "huawei pay onActivityResult data is null");
                onPayFailed(PaymentStatusCode.PAYMENT_FAILED, "activity result data is null");
                return;
            }
            // parse purchase result information from the intent
            PurchaseResultInfo purchaseResultInfo = iapClient.parsePurchaseResultInfoFromIntent(data);

            LogUtil.i(TAG, "huawei pay purchaseResultInfo.getReturnCode() " + purchaseResultInfo.getReturnCode());
            // These defaults remain if the purchase JSON cannot be parsed: kind 1 and an empty
            // developer payload, which parsePayload turns into an empty order id.
            InAppPurchaseData inAppPurchaseDataBean = null;
            int kind = 1;
            String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
            String extDeveloperPayload = "";
            try {
                inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                String purchaseToken = inAppPurchaseDataBean.getPurchaseToken();
                String orderId = inAppPurchaseDataBean.getOrderID();
                String subscriptionId = inAppPurchaseDataBean.getSubscriptionId();
                kind = inAppPurchaseDataBean.getKind();
                extDeveloperPayload = inAppPurchaseDataBean.getDeveloperPayload();
                paymentResult.googlePurchaseToken = purchaseToken;

                // A subscription purchase is handled apart. Its subscription id, not the order id,
                // becomes the channel order id, as in saveMissPurchase.
                if (kind == IapClient.PriceType.IN_APP_SUBSCRIPTION) {
                    orderInfo.setC_order_id(subscriptionId);
                    paymentResult.orderID = subscriptionId;
                } else {
                    orderInfo.setC_order_id(orderId);
                    paymentResult.orderID = orderId;
                }

                orderInfo.setC_token(purchaseToken);
                orderInfo.setC_original_json(inAppPurchaseData);


                LogUtil.i(TAG, "huawei pay result orderId " + orderId + " | subscriptionId " + subscriptionId);
            } catch (Exception e) {
                LogUtil.i(TAG, "huawei pay result json exception " + e.getMessage());
                e.printStackTrace();
            }
            // The return code decides the final order status before the single save below.
            switch (purchaseResultInfo.getReturnCode()) {
                case OrderStatusCode.ORDER_STATE_SUCCESS:// pay success
                    // createPurchaseIntent wrote the payload as "pOrderId,ext", so its first part
                    // must equal the current order's p_order_id. For the payload "1001,gold",
                    // pOrderId is "1001". A purchase carrying another id belongs to a different
                    // order: it is stored through saveMissPurchase, and the current purchase is
                    // failed.
                    String[] orderIds = parsePayload(extDeveloperPayload);
                    String pOrderId = orderIds[0];
                    String extPayload = orderIds[1];
                    if (!pOrderId.equals(orderInfo.getP_order_id())) {
                        saveMissPurchase(inAppPurchaseDataBean, inAppPurchaseData);
                        onPayFailed(PaymentStatusCode.PAYMENT_FAILED, "order not match");
                    } else {
                        orderInfo.setStatus("1");
                        paymentResult.status = "1";
                        // The signature is checked only after the payload order id matched. On
                        // success the result callback fires; verification starts once the order
                        // is saved below.
                        if (verifyPurchase(purchaseResultInfo)) {
                            payCallback.onPaymentResult(paymentResult);
                        } else {
                            orderInfo.setStatus("2");
                            onPayFailed(PaymentStatusCode.ORDER_VERIFY_SIGNATURE_ERROR, "Purchase signature error");
                        }

                    }
                    break;
                case OrderStatusCode.ORDER_STATE_CANCEL:// pay cancel
                    orderInfo.setStatus("9");
                    onPayCanceled(PaymentStatusCode.PAYMENT_CANCEL, "user cancel");
                    break;
                // Product already owned: status "2" is reported through onPayResult, and the sweep
                // runs to record the owned consumable as a paid order.
                case OrderStatusCode.ORDER_PRODUCT_OWNED:// product owned
                    orderInfo.setStatus("2");
                    onPayResult("2", PaymentStatusCode.PAYMENT_FAILED, "Purchase state error ：" + purchaseResultInfo.getReturnCode());
                    dealMissOrders();
                    break;
                // Return code -1 fails the same way as the default case, but it also runs the
                // sweep.
                case -1:
                    orderInfo.setStatus("2");
                    onPayFailed(PaymentStatusCode.PAYMENT_FAILED, "Purchase state error ：" + purchaseResultInfo.getReturnCode());
                    dealMissOrders();
                    break;
                default:
                    orderInfo.setStatus("2");
                    onPayFailed(PaymentStatusCode.PAYMENT_FAILED, "Purchase state error ：" + purchaseResultInfo.getReturnCode());
                    break;
            }

            // Saved for every return code, so failed and canceled purchases are also kept locally
            // with their status.
            orderInfo.save2db();
            // A paid order is verified only after it has been reported and saved.
            if ("1".equals(orderInfo.getStatus())) {
                verifyPurchase();
            }
            updateStatusByDb();

            // Tracked once per purchase screen result, after the order has been saved.
            ThirdTrackUtil.getInstance().trackSuccessful("PayResult", paymentResult);

        }
    }

    // verify whether purchase is successful
    private boolean verifyPurchase(PurchaseResultInfo purchaseResultInfo) {

        // The signature is checked over the raw purchase JSON string exactly as the store returned
        // it, not over the parsed bean.
        String signature = purchaseResultInfo.getInAppDataSignature();
        String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();

        String signatureAlgorithm = purchaseResultInfo.getSignatureAlgorithm();
        return verifySignature(inAppPurchaseData, signature, signatureAlgorithm);
    }

    // keep only the purchases whose signature matches their data
    private List<String> filterSignedPurchases(List<String> purchaseDataList, List<String> signatureList, String signatureAlgorithm) {
        // Pairs each purchase with its signature by index, so the two lists must share the same
        // order. The loop stops at the shorter list: three purchases with two signatures check
        // only the first two. A null signature list yields an empty list, so callers then see no
        // owned purchases at all.
        List<String> signedList = new ArrayList<>();
        if (signatureList == null) {
            return signedList;
        }
        for (int i = 0; i < purchaseDataList.size() && i < signatureList.size(); i++) {
            String purchaseData = purchaseDataList.get(i);
            if (verifySignature(purchaseData, signatureList.get(i), signatureAlgorithm)) {
                signedList.add(purchaseData);
            } else {
                LogUtil.i(TAG, "owned purchase signature error " + purchaseData);
            }
        }
        return signedList;
    }

    /**
     * Both branches read the same key from FTPConfig. The only difference is whether the returned
     * algorithm name is passed to Security.doCheck; a null or empty name uses the shorter
     * overload.
     */
    private boolean verifySignature(String inAppPurchaseData, String signature, String signatureAlgorithm) {
        if (TextUtils.isEmpty(signatureAlgorithm)) {
            // No signature algorithm returned, check with the default algorithm
            String publicKey = FTPConfig.getInstance(WELVIMEX.appContext).getFTP().getGooglePublicKey();
            return Security.doCheck(inAppPurchaseData, signature, publicKey);
        } else {// Check with the returned signature algorithm
            String publicKey = FTPConfig.getInstance(WELVIMEX.appContext).getFTP().getGooglePublicKey();
            return Security.doCheck(inAppPurchaseData, signature, publicKey, signatureAlgorithm);
        }
    }

    /**
     * If the account was waiting for login, the check is restarted. It answers asynchronously, so
     * the tests below read the flag as it is now, not the restarted check's answer.
     */
    protected void buyProduct(final String productId, final int productType) {
        if (isAccountWaitLogin) {// 还有未登录情况
            isEnvReady(activity);
        }
        /*
        判断初始化、支付环境是否ok
         */
        if (null == isEnvReady) {
            onPayFailed(PaymentStatusCode.INIT_ERROR, "not sure env ready");
            return;
        }
        if (!isEnvReady) {
            onPayFailed(PaymentStatusCode.INIT_ERROR, "env not ready");
            return;
        }

        final int priceType = convertProductType(productType);
        obtainOwnedPurchases(priceType, new IObtainOwnedPurchasesListener() {
            @Override
            public void onObtain(List<String> purchaseInfoList) {
                // Owned purchases arrive here already signature-filtered. Only the first entry
                // that parses is handled, because the break ends the loop after it; entries that
                // cannot be parsed are skipped with continue.
                for (String inAppPurchaseData : purchaseInfoList) {
                    try {
                        InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                        String purchaseToken = inAppPurchaseDataBean.getPurchaseToken();
                        FtOrder order = FTPDBUtil.getInstance().selectOrderByCToken(purchaseToken);
                        // An owned item of a different product stops this purchase. The stored
                        // order found by its token is reported as a success and verified instead
                        // of buying. For example, an unconsumed "coin_small" found while buying
                        // "coin_big" returns the earlier order to the caller.
                        if (!inAppPurchaseDataBean.getProductId().equals(orderInfo.getProduct_id())) {// 有未消耗商品
                            paymentResult.status = "1";
                            paymentResult.userID = order.getUser_id();
                            paymentResult.ext = order.getPayload();
                            paymentResult.id = order.getP_order_id();
                            paymentResult.orderID = order.getC_order_id();
                            paymentResult.googlePurchaseToken = order.getC_token();

                            onPayResult("1", PaymentStatusCode.PAYMENT_SUCCESS, "There are unconsumed items");
                            verifyPurchase();
                            return;
                        }

                        // Same product but no local order for its token: the item is consumed so
                        // it no longer blocks a new purchase, and the result is only logged. A
                        // same-product item that has a local order is left as it is.
                        if (null == order) {
                            consumeOwnedPurchase(purchaseToken, new IConsumeOwnedPurchaseListener() {
                                @Override
                                public void onConsume(ConsumeOwnedPurchaseResult consumeOwnedPurchaseResult) {
                                    LogUtil.i(TAG, "dealMissOrders consume success");
                                }

                                @Override
                                public void onFailed(int returnCode, String errorMsg) {
                                    LogUtil.i(TAG, "dealMissOrders consume fail " + returnCode + " " + errorMsg);

                                }
                            });
                        }

                    } catch (Exception e) {
                        LogUtil.i(TAG, "buyProduct obtain owned purchase exception " + e.getMessage());
                        e.printStackTrace();
                        continue;
                    }
                    break;

                }
                // Reached unless a different-product item was reported. The consume call above is
                // not awaited before the purchase continues.
                buyProductProcess(productId, priceType);
            }

            @Override
            public void onFailed(int returnCode, String errorMsg) {
                // If the owned items cannot be listed, the purchase is aborted as an inventory
                // failure.
                onPayFailed(PaymentStatusCode.INVENTORY_FAILED, "obtainOwnedPurchases fail " + returnCode + " " + errorMsg);
            }
        });

    }


    private void buyProductProcess(String productId, int priceType) {
        // The price and currency come from the first product the store returns for this id.
        obtainProductInfo(productId, priceType, new IObtainProductListener() {
            @Override
            public void onObtain(List<ProductInfo> productInfoList) {
                if (productInfoList != null && !productInfoList.isEmpty()) {
                    ProductInfo productInfo = productInfoList.get(0);
                    long microsPrice = productInfo.getMicrosPrice();
                    // 1,000,000 micro units make one currency unit, so dividing by 10,000 gives
                    // hundredths. For example, 6,990,000 micros becomes 699, and integer division
                    // drops any remainder.
                    int price = (int) (microsPrice / 10000);// 价格单位转换，将华为的百万分之一的价格单位，转换为分为单位转
                    String currency = productInfo.getCurrency();
                    orderInfo.setCurrency_code(currency);
                    orderInfo.setPrice(price);
                    paymentResult.price = price;
                    paymentResult.currency = currency;
                    // A false return from the inherited orderRegist ends the purchase as a client
                    // request error.
                    if (!orderRegist()) {
                        onPayFailed(PaymentStatusCode.CLIENT_REQUEST_ERROR, "order register not execute");// 下单订单执行失败
                    }
                } else {
                    onPayFailed(PaymentStatusCode.INVENTORY_SKU_NOTFOUND, "obtainProductInfo fail, not found product");
                }
            }

            @Override
            public void onFailed(int returnCode, String errorMsg) {
                onPayFailed(PaymentStatusCode.INVENTORY_FAILED, "obtainProductInfo fail " + returnCode + " " + errorMsg);
            }
        });
    }


    /**
     * Receives the numeric product type and converts it to a price type before opening the
     * purchase screen; for example, 4 becomes IN_APP_SUBSCRIPTION.
     */
    @Override
    protected void startPayFlow(Activity activity, String productID, int productType, String ext) {
        createPurchaseIntent(activity, productID, convertProductType(productType), ext);
    }


    /**
     * Consumes a delivered purchase by its token. Success is silent and failure is only logged, so
     * after a failed consume the item stays owned and can appear again in buyProduct and in the
     * sweep.
     */
    @Override
    protected void thirdPartyOrderFulfillment(String purchaseToken, String productType) {
        consumeOwnedPurchase(purchaseToken, new IConsumeOwnedPurchaseListener() {
            @Override
            public void onConsume(ConsumeOwnedPurchaseResult consumeOwnedPurchaseResult) {
            }

            @Override
            public void onFailed(int returnCode, String errorMsg) {
                LogUtil.i(TAG, "thirdPartyOrderFulfillment consumePurchase is failed : " + returnCode + " | " + errorMsg);
            }
        });
    }

    /**
     * Runs only when readiness is known to be true. It records purchased consumables as paid local
     * orders but does not consume them.
     */
    private void dealMissOrders() {
        if (null != isEnvReady && isEnvReady) {// 只处理消耗型商品的未消耗商品
            obtainOwnedPurchases(IapClient.PriceType.IN_APP_CONSUMABLE, new IObtainOwnedPurchasesListener() {
                @Override
                public void onObtain(List<String> purchaseInfoList) {
                    for (String inAppPurchaseData : purchaseInfoList) {
                        try {
                            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                            if (inAppPurchaseDataBean.getPurchaseState() == 0) {
                                // 0 means purchased
                                saveMissPurchase(inAppPurchaseDataBean, inAppPurchaseData);
                            }

                        } catch (Exception e) {
                            // A purchase whose JSON cannot be parsed is skipped, so the remaining
                            // purchases are still processed.
                            LogUtil.i(TAG, "dealMissOrders consume exception " + e.getMessage());
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailed(int returnCode, String errorMsg) {
                    LogUtil.i(TAG, "dealMissOrders obtain owned purchase fail " + returnCode + " " + errorMsg);
                }
            });
        }

    }

    /**
     * Splits "pOrderId,ext": "1001,gold" gives ["1001","gold"], and both "1001" and "1001," give
     * ["1001",""] because split drops trailing empty parts. Null or "" gives ["",""]. With more
     * commas, as in "1001,a,b", all parts are returned and callers read only the first two, so ext
     * becomes "a". Callers can always index 0 and 1.
     */
    private String[] parsePayload(String payload) {
        String orderId = "";
        String ext = "";
        if (!TextUtils.isEmpty(payload)) {
            String[] parts = payload.split(",");
            if (parts.length > 1) {
                return parts;
            } else {
                orderId = parts[0];
                return new String[]{orderId, ext};
            }
        }
        return new String[]{orderId, ext};
    }

    /**
     * Uses the same rule as the purchase result: the subscription id for subscriptions and the
     * order id otherwise. The builder runs only when no local order exists. It fills in the fields
     * the store knows, with base price 0 and a type taken from convertToProductType, so a
     * subscription kind becomes "4".
     */
    private void saveMissPurchase(final InAppPurchaseData inAppPurchaseDataBean, String inAppPurchaseData) {
        String[] orderIds = parsePayload(inAppPurchaseDataBean.getDeveloperPayload());
        String pOrderId = orderIds[0];
        final String ext = orderIds[1];
        int kind = inAppPurchaseDataBean.getKind();
        String cOrderId = "";
        if (kind == IapClient.PriceType.IN_APP_SUBSCRIPTION) {
            cOrderId = inAppPurchaseDataBean.getSubscriptionId();
        } else {
            cOrderId = inAppPurchaseDataBean.getOrderID();
        }
        saveMissOrder(pOrderId, inAppPurchaseDataBean.getProductId(), cOrderId, inAppPurchaseData,
                inAppPurchaseDataBean.getPurchaseToken(), new IMakeMissOrder() {
                    @Override
                    public FtOrder makeOrder(FtOrder order) {
                        order.setBase_price(0);
                        order.setPrice((int) inAppPurchaseDataBean.getPrice());
                        order.setCurrency_code(inAppPurchaseDataBean.getCurrency());
                        order.setPayload(ext);
                        order.setType(convertToProductType(inAppPurchaseDataBean.getKind()) + "");
                        return order;
                    }
                });
    }

    /**
     * Looks up the local order by p_order_id and falls back to the last order the user-and-product
     * query returns. An existing order is updated only when it is not already "1", so repeated
     * sweeps leave paid orders alone. Otherwise a new order is built; the fixed fields are set
     * after the builder runs, so they override anything it set.
     */
    private void saveMissOrder(String pOrderId, String productId, String cOrderId, String inAppPurchaseData,
                               String purchaseToken, IMakeMissOrder build) {
        FtOrder order = FTPDBUtil.getInstance().selectOrderByPOrderId(pOrderId);
        if (null == order) {
            ArrayList<FtOrder> orders = FTPDBUtil.getInstance().selectOrderByUserIdAndProductId(WELVIMEX.USER_ID, productId);
            if (orders.size() > 0) {
                order = orders.get(orders.size() - 1);
            }
        }
        if (null != order) {
            if (TextUtils.isEmpty(order.getStatus()) || !order.getStatus().equals("1")) {
                order.setStatus("1");
                order.setC_order_id(cOrderId);
                order.setC_original_json(inAppPurchaseData);
                order.setC_token(purchaseToken);
                order.save2db();
            }
        } else {
            order = new FtOrder();
            if (null != build) {
                order = build.makeOrder(order);
            }
            order.setP_order_id(pOrderId);
            order.setStatus("1");
            order.setProduct_id(productId);
            order.setUser_id(WELVIMEX.USER_ID);
            order.setChannel(getPlatform());

            order.setC_order_id(cOrderId);
            order.setC_original_json(inAppPurchaseData);
            order.setC_token(purchaseToken);
            order.save2db();
        }
    }


    /**
     * Wraps the id in a new mutable list, because the list overload removes entries from the list
     * it is given.
     */
    public void obtainProductInfo(String productId, int priceType, IObtainProductListener productListener) {
        List<String> productIdList = new ArrayList<>();
        productIdList.add(productId);
        obtainProductInfo(productIdList, priceType, productListener);
    }

    /**
     * Local failure codes are 3 for unknown readiness, 4 for not ready or a null list, 5 for an
     * empty list and 1 for an error that is not an IapApiException. IAP errors pass through their
     * own status code.
     */
    public void obtainProductInfo(List<String> productIdList, int priceType, final IObtainProductListener productListener) {

        if (null == isEnvReady) {
            productListener.onFailed(3, "env not sure ready");
            return;
        }
        if (!isEnvReady) {
            productListener.onFailed(4, "env not ready");
            return;
        }
        if (null == productIdList) {
            productListener.onFailed(4, "product list null");
            return;
        }
        // remove(Object) drops only the first null and the first empty string, and it changes the
        // caller's list; getProductItemsInfo strips all of them beforehand.
        productIdList.remove(null);
        productIdList.remove("");
        if (productIdList.isEmpty()) {
            productListener.onFailed(5, "product list empty");
            return;
        }

        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(priceType);
        req.setProductIds(productIdList);

        Task<ProductInfoResult> task = iapClient.obtainProductInfo(req);
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                productListener.onObtain(result.getProductInfoList());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    int returnCode = apiException.getStatusCode();
                    productListener.onFailed(returnCode, apiException.getStatus().getStatusMessage());
                } else {//Other external errors
                    productListener.onFailed(1, e.getMessage());
                }
            }
        });
    }

    /**
     * Checks readiness again and fails with the same codes and messages as buyProduct.
     */
    public void createPurchaseIntent(final Activity activity, final String productId, final int priceType, String ext) {

        if (null == isEnvReady) {
            onPayFailed(PaymentStatusCode.INIT_ERROR, "not sure env ready");
            return;
        }
        if (!isEnvReady) {
            onPayFailed(PaymentStatusCode.INIT_ERROR, "env not ready");
            return;
        }

        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(priceType);
        // orderInfo must already hold its p_order_id, because it becomes the first payload part
        // that onActivityResult compares after the purchase.
        req.setDeveloperPayload(orderInfo.getP_order_id() + "," + ext);

        Task<PurchaseIntentResult> task = iapClient.createPurchaseIntent(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                Status status = result.getStatus();
                // Without a resolution no screen opens and no payment callback fires.
                if (status.hasResolution()) {
                    try {
                        // The screen's answer comes back through onActivityResult with the
                        // purchase request code.
                        status.startResolutionForResult(activity, ActivityRequestCode_Purchase);// 该activity接受回调
                    } catch (IntentSender.SendIntentException e) {
                        onPayFailed(PaymentStatusCode.PAYMENT_FAILED, "huawei pay start SendIntentException :" + e.getMessage());
                    } catch (Exception e) {
                        onPayFailed(PaymentStatusCode.PAYMENT_FAILED, "huawei pay start exception :" + e.getMessage());
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                    onPayFailed(PaymentStatusCode.PAYMENT_FAILED, "huawei pay IapApiException " + returnCode + " " + status.getStatusMessage());
                } else {
                    onPayFailed(PaymentStatusCode.PAYMENT_FAILED, "huawei pay exception " + e.getMessage());
                }
            }
        });
    }


    /**
     * Unlike the queries, this method makes no readiness check and needs only an initialized
     * client. Errors are mapped as elsewhere: the IAP status code, or 1 for other exceptions.
     */
    public void consumeOwnedPurchase(String purchaseToken, final IConsumeOwnedPurchaseListener consumeListener) {

        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchaseToken);

        Task<ConsumeOwnedPurchaseResult> task = iapClient.consumeOwnedPurchase(req);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                consumeListener.onConsume(result);

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                    consumeListener.onFailed(returnCode, status.getStatusMessage());
                } else {//Other external errors
                    consumeListener.onFailed(1, e.getMessage());
                }
            }
        });
    }


    /**
     * Logs a JSON summary of the full result first. A null result throws inside that block, the
     * throw is caught, and the check below then reports failure code 1. Only signature-checked
     * purchase data reaches the listener.
     */
    public void obtainOwnedPurchases(int priceType, final IObtainOwnedPurchasesListener ownedListener) {

        if (null == isEnvReady) {
            ownedListener.onFailed(3, "env not sure ready");
            return;
        }
        if (!isEnvReady) {
            ownedListener.onFailed(4, "env not ready");
            return;
        }

        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(priceType);

        Task<OwnedPurchasesResult> task = iapClient.obtainOwnedPurchases(req);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("returnCode", result.getReturnCode());
                    object.put("errMsg", result.getErrMsg());
                    object.put("itemList", new JSONArray(result.getItemList()));
                    object.put("inAppPurchaseDataList", new JSONArray(result.getInAppPurchaseDataList()));
                    object.put("inAppSignature", new JSONArray(result.getPlacedInappSignatureList()));
                    object.put("signatureAlgorithm", result.getSignatureAlgorithm());
                    object.put("continuationToken", result.getContinuationToken());
                    object.put("placedInappPurchaseDataList", new JSONArray(result.getPlacedInappPurchaseDataList()));
                    object.put("placedInappSignatureList", new JSONArray(result.getPlacedInappSignatureList()));
                    LogUtil.i(TAG, "obtainOwnedPurchases " + object.toString());
                } catch (Exception e) {
                    LogUtil.i(TAG, "obtainOwnedPurchases result exp " + e.getMessage());
                    e.printStackTrace();
                }
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    ownedListener.onObtain(filterSignedPurchases(result.getInAppPurchaseDataList(),
                            result.getInAppSignature(), result.getSignatureAlgorithm()));
                } else {
                    ownedListener.onFailed(1, "obtainOwnedPurchases no data");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                    ownedListener.onFailed(returnCode, status.getStatusMessage());
                } else {//Other external errors
                    ownedListener.onFailed(1, e.getMessage());
                }
            }
        });
    }


    /**
     * Uses the same readiness codes, but it queries the purchase record and passes the data list
     * through without any signature filtering.
     */
    public void obtainOwnedPurchaseRecord(int priceType, final IObtainOwnedPurchasesListener ownedListener) {

        if (null == isEnvReady) {
            ownedListener.onFailed(3, "env not sure ready");
            return;
        }
        if (!isEnvReady) {
            ownedListener.onFailed(4, "env not ready");
            return;
        }

        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(priceType);

        Task<OwnedPurchasesResult> task = iapClient.obtainOwnedPurchaseRecord(req);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    ownedListener.onObtain(result.getInAppPurchaseDataList());
                } else {
                    ownedListener.onFailed(1, "obtainOwnedPurchaseRecord no data");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    int returnCode = apiException.getStatusCode();
                    ownedListener.onFailed(returnCode, apiException.getStatus().getStatusMessage());
                } else {//Other external errors
                    ownedListener.onFailed(1, e.getMessage());
                }
            }
        });
    }

    /**
     * A null callback ends the call quietly. "-999" means not initialized and "-998" means the
     * owned-subscription query failed. Entries that cannot be parsed are left out, and the
     * subscription ids, not the order ids, go to the server lookup along with the platform code as
     * a string.
     */
    @Override
    public void getSubsOrdersInAccount(Activity activity, final GetSubsOrdersCallbackForUnity getSubOrdersCallback) {
        super.getSubsOrdersInAccount(activity, getSubOrdersCallback);

        if (null == getSubOrdersCallback) {
            return;
        }
        if (!isInit()) {
            getSubOrdersCallback.onFailed("-999");
            return;
        }
        obtainOwnedPurchases(IapClient.PriceType.IN_APP_SUBSCRIPTION, new IObtainOwnedPurchasesListener() {
            @Override
            public void onObtain(List<String> purchaseInfoList) {
                List<String> subsIds = new ArrayList<>();
                for (String inAppPurchaseData : purchaseInfoList) {
                    try {
                        subsIds.add(new InAppPurchaseData(inAppPurchaseData).getSubscriptionId());
                    } catch (Exception e) {
                        LogUtil.i(TAG, "getSubsOrdersInAccount inAppPurchaseData " + inAppPurchaseData);
                        LogUtil.i(TAG, "getSubsOrdersInAccount exception " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                FTPHttpAgency.getInstance().getSubsOrdersByOrderIds(subsIds, getPlatformCode() + "", getSubOrdersCallback);
            }

            @Override
            public void onFailed(int returnCode, String errorMsg) {
                getSubOrdersCallback.onFailed("-998");
            }
        });
    }


    /**
     * Both id lists are stripped in place of every null and empty id, then queried as consumables
     * and as subscriptions.
     */
    @Override
    public void getProductItemsInfo(Activity activity, List<String> inAppIds, List<String> subsIds, final GetProductsCallback productCallback) {
        super.getProductItemsInfo(activity, inAppIds, subsIds, productCallback);
        if (null == productCallback) {
            return;
        }
        if (!isInit()) {
            productCallback.onFailed();
            return;
        }

        if (inAppIds != null) {
            while (inAppIds.contains(null)) {
                inAppIds.remove(null);
            }
            while (inAppIds.contains("")) {
                inAppIds.remove("");
            }
        }

        if (subsIds != null) {
            while (subsIds.contains(null)) {
                subsIds.remove(null);
            }
            while (subsIds.contains("")) {
                subsIds.remove("");
            }
        }


        // Shared by both queries; the callback fires once both have answered
        IObtainProductListener iObtainProductListener = new IObtainProductListener() {
            // Counts down the two queries, and whichever answers last decides the callback. If
            // in-app ids are found and the subscription query fails, a failure arriving last gives
            // onFailed, while a success arriving last gives onProductsInfo with only the in-app
            // products. A null or emptied list fails at once and still counts once.
            private int count = 2;
            // Merges the products of both queries by id; when an id repeats, the later entry wins.
            private Map<String, PayProduct> map = new HashMap<>();

            @Override
            public void onObtain(List<ProductInfo> productInfos) {

                ThirdTrackUtil.getInstance().trackSuccessful("PayProductList", paymentResult);

                for (ProductInfo info : productInfos) {
                    PayProduct payProduct = new PayProduct();
                    payProduct.setProductId(info.getProductId());
                    // Converts the price to major units as text, so 6,990,000 micros gives "6.99".
                    // The store's formatted price string goes into the currency symbol field.
                    payProduct.setPrice((info.getMicrosPrice() / 1000000f) + "");
                    payProduct.setCurrency(info.getCurrency());
                    payProduct.setDesc(info.getProductDesc());
                    payProduct.setTitle(info.getProductName());
                    payProduct.setCurrencySymbol(info.getPrice());

                    map.put(payProduct.getProductId(), payProduct);
                }
                count--;
                if (count == 0) {
                    productCallback.onProductsInfo(map);
                }
            }

            @Override
            public void onFailed(int returnCode, String errorMsg) {
                ThirdTrackUtil.getInstance().trackFailed("PayProductList", paymentResult, "",
                        "huawei getProductItems is failed : " + returnCode);
                count--;
                if (count == 0) {
                    productCallback.onFailed();
                }
            }
        };
        // Both queries are started in this order, but their answers can arrive in either order.
        obtainProductInfo(inAppIds, IapClient.PriceType.IN_APP_CONSUMABLE, iObtainProductListener);
        obtainProductInfo(subsIds, IapClient.PriceType.IN_APP_SUBSCRIPTION, iObtainProductListener);


    }

    /**
     * productType must be a numeric string, because it is parsed with Integer.parseInt before
     * conversion; for example, "1" queries consumables. Beyond what obtainProductInfo removes, the
     * id list is not cleaned first.
     */
    @Override
    public void getProductItems(Activity activity, List<String> productIds, String productType, final GetProductsCallback productCallback) {
        super.getProductItems(activity, productIds, productType, productCallback);
        if (null == productCallback) {
            return;
        }
        if (!isInit()) {
            productCallback.onFailed();
            return;
        }

        obtainProductInfo(productIds, convertProductType(Integer.parseInt(productType)), new IObtainProductListener() {
            @Override
            public void onObtain(List<ProductInfo> productInfos) {

                ThirdTrackUtil.getInstance().trackSuccessful("PayProductList", paymentResult);

                Map<String, PayProduct> map = new HashMap<>();
                for (ProductInfo info : productInfos) {
                    PayProduct payProduct = new PayProduct();
                    payProduct.setProductId(info.getProductId());
                    payProduct.setPrice((info.getMicrosPrice() / 1000000f) + "");
                    payProduct.setCurrency(info.getCurrency());
                    payProduct.setDesc(info.getProductDesc());
                    payProduct.setTitle(info.getProductName());
                    payProduct.setCurrencySymbol(info.getPrice());

                    map.put(payProduct.getProductId(), payProduct);
                }
                productCallback.onProductsInfo(map);
            }

            @Override
            public void onFailed(int returnCode, String errorMsg) {
                ThirdTrackUtil.getInstance().trackFailed("PayProductList", paymentResult, "",
                        "huawei getProductItems is failed : " + returnCode);
                productCallback.onFailed();
            }
        });
    }

    // 工具方法 购买类型转化
    public static int convertProductType(int type) {
        // Maps this SDK's numeric types to HMS price types: 1 is consumable, 2 and 4 are
        // subscription, and 3 is non-consumable. Any other value falls back to consumable.
        switch (type) {
            case 1:// 消耗型
                return IapClient.PriceType.IN_APP_CONSUMABLE;
            case 2:// 订阅
            case 4:
                return IapClient.PriceType.IN_APP_SUBSCRIPTION;
            case 3:// 非消耗型
                return IapClient.PriceType.IN_APP_NONCONSUMABLE;
            default:
                break;
        }
        return IapClient.PriceType.IN_APP_CONSUMABLE;
    }

    /**
     * Reverse mapping used when rebuilding orders from store data. Subscriptions map back to 4,
     * not 2, so a round trip turns 2 into 4. Unknown price types give 2.
     */
    public static int convertToProductType(int type) {
        switch (type) {
            case IapClient.PriceType.IN_APP_CONSUMABLE:// 消耗型
                return 1;
            case IapClient.PriceType.IN_APP_NONCONSUMABLE:// 非消耗型
                return 3;
            case IapClient.PriceType.IN_APP_SUBSCRIPTION:// 订阅
                return 4;
            default:
                break;
        }
        return 2;
    }


}
