package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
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
import com.huawei.hms.support.api.client.Status;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import stubs.StoreCatalogue;

/**
 * Stand-in: HMS IAP's entry point and the account behind its client (HMS Core and its purchase
 * screen are not here).
 *
 * How the client answers (its tasks answer their listeners on the main thread, as HMS tasks do):
 * - isEnvReady: succeeds; the account counts as signed in.
 * - obtainProductInfo: the products of stubs.StoreCatalogue with the asked ids and price type
 *   ("inapp" products for IN_APP_CONSUMABLE / IN_APP_NONCONSUMABLE, "subs" for IN_APP_SUBSCRIPTION).
 * - obtainOwnedPurchases: the account's unconsumed purchases of the asked price type, with their
 *   signatures and the algorithm "SHA256WithRSA". The account owns nothing until a test adds a
 *   purchase (addOwnedPurchase) or the purchase screen answers a paid purchase.
 * - obtainOwnedPurchaseRecord: the same, consumed purchases included.
 * - consumeOwnedPurchase: consumes the owned purchase with the token; an unknown token fails.
 * - createPurchaseIntent: for a catalogue product of that price type, a Status whose resolution is
 *   the purchase screen's intent; Status.startResolutionForResult starts it for result from the
 *   given activity. An unknown product fails.
 *
 * The purchase screen: the host (or test) answers the started intent with
 *     Intent answer = Iap.answerPurchaseScreen(startedIntent);
 *     WELVIMEX.onActivityResult(activity, requestCode, Activity.RESULT_OK, answer);
 * answerPurchaseScreen answers ORDER_PRODUCT_OWNED when the account already owns the product,
 * otherwise ORDER_STATE_CANCEL with no purchase, unless a test has called setNextPurchase(key):
 * then it answers ORDER_STATE_SUCCESS with a new purchase (its JSON carries the intent's product,
 * price type as kind, developerPayload, purchaseState 0, price in hundredths and currency), signed
 * SHA256WithRSA with that key, and the account owns it until it is consumed. The key is used once.
 * IapClient.parsePurchaseResultInfoFromIntent and IapClientHelper read the answer.
 */
public class Iap {

    private static final String ACTION_PURCHASE = "com.huawei.hms.iap.action.PURCHASE";
    private static final String SIGNATURE_ALGORITHM = "SHA256WithRSA";
    /** The stand-in's own failure code: unknown product or purchase token. */
    private static final int ERROR_NOT_FOUND = 60001;

    private static final List<OwnedPurchase> purchases = new ArrayList<>();
    private static PrivateKey nextPurchaseKey;

    /**
     * The activity is ignored here, and every client works on the one static account; HMS builds
     * its client on the given activity.
     */
    public static IapClient getIapClient(Activity activity) {
        return new Client();
    }

    /** Tests only: the next purchase screen answers paid, signed with this key. */
    public static synchronized void setNextPurchase(PrivateKey signingKey) {
        nextPurchaseKey = signingKey;
    }

    /** Tests only: the account owns this purchase (its JSON as InAppPurchaseData reads it). */
    public static synchronized void addOwnedPurchase(String inAppPurchaseData, String signature) {
        purchases.add(new OwnedPurchase(inAppPurchaseData, signature));
    }

    /** The purchase screen's answer to its started intent (see the top of this file). */
    public static synchronized Intent answerPurchaseScreen(Intent purchaseIntent) {
        if (purchaseIntent == null || !ACTION_PURCHASE.equals(purchaseIntent.getAction())) {
            throw new IllegalArgumentException("not a purchase screen intent: " + purchaseIntent);
        }
        String productId = purchaseIntent.getStringExtra("productId");
        int priceType = purchaseIntent.getIntExtra("priceType", IapClient.PriceType.IN_APP_CONSUMABLE);
        Intent answer = new Intent();
        if (owned(productId)) {
            return answer.putExtra("returnCode", OrderStatusCode.ORDER_PRODUCT_OWNED);
        }
        if (nextPurchaseKey == null) {
            return answer.putExtra("returnCode", OrderStatusCode.ORDER_STATE_CANCEL);
        }
        try {
            JSONObject product = StoreCatalogue.find(productId);
            String orderId = "hw" + UUID.randomUUID().toString().replace("-", "");
            JSONObject purchase = new JSONObject()
                    .put("orderId", orderId)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("productId", productId)
                    .put("kind", priceType)
                    .put("developerPayload", purchaseIntent.getStringExtra("developerPayload"))
                    .put("purchaseState", 0)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("price", product.getLong("price_micros") / 10000)
                    .put("currency", product.getString("currency"));
            if (priceType == IapClient.PriceType.IN_APP_SUBSCRIPTION) {
                purchase.put("subscriptionId", "sub" + orderId);
            }
            String data = purchase.toString();
            Signature signer = Signature.getInstance(SIGNATURE_ALGORITHM);
            signer.initSign(nextPurchaseKey);
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
            nextPurchaseKey = null;
            addOwnedPurchase(data, signature);
            return answer.putExtra("returnCode", OrderStatusCode.ORDER_STATE_SUCCESS)
                    .putExtra("inAppPurchaseData", data)
                    .putExtra("inAppDataSignature", signature);
        } catch (Exception e) {
            throw new IllegalStateException("purchase not made", e);
        }
    }

    private static boolean owned(String productId) {
        for (OwnedPurchase p : purchases) {
            if (!p.consumed && productId.equals(p.purchase.optString("productId"))) {
                return true;
            }
        }
        return false;
    }

    private static synchronized OwnedPurchasesResult ownedPurchases(int priceType, boolean withConsumed) {
        List<String> items = new ArrayList<>();
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        for (OwnedPurchase p : purchases) {
            if (p.purchase.optInt("kind") == priceType && (withConsumed || !p.consumed)) {
                items.add(p.purchase.optString("productId"));
                data.add(p.data);
                signatures.add(p.signature);
            }
        }
        return new OwnedPurchasesResult(items, data, signatures, SIGNATURE_ALGORITHM);
    }

    private static synchronized ConsumeOwnedPurchaseResult consume(String purchaseToken) throws IapApiException {
        for (OwnedPurchase p : purchases) {
            if (!p.consumed && p.purchase.optString("purchaseToken").equals(purchaseToken)) {
                p.consumed = true;
                return new ConsumeOwnedPurchaseResult(p.data);
            }
        }
        throw new IapApiException(new Status(ERROR_NOT_FOUND, "purchase not owned", null));
    }

    /** The catalogue's products of the given price type and ids. */
    private static List<ProductInfo> products(int priceType, List<String> productIds) {
        String type = priceType == IapClient.PriceType.IN_APP_SUBSCRIPTION ? "subs" : "inapp";
        List<ProductInfo> list = new ArrayList<>();
        for (String id : productIds) {
            JSONObject p = StoreCatalogue.find(id);
            if (p != null && type.equals(p.optString("type"))) {
                list.add(new ProductInfo(id, p.optString("title"), p.optString("description"),
                        p.optLong("price_micros"), p.optString("currency"), p.optString("price")));
            }
        }
        return list;
    }

    /** A purchase of the account: its JSON, signature and whether it was consumed. */
    private static class OwnedPurchase {
        final String data;
        final String signature;
        final JSONObject purchase;
        boolean consumed;

        OwnedPurchase(String data, String signature) {
            try {
                this.purchase = new JSONObject(data);
            } catch (Exception e) {
                throw new IllegalArgumentException("purchase data is not JSON", e);
            }
            this.data = data;
            this.signature = signature;
        }
    }

    private static class Client implements IapClient {

        @Override
        public Task<IsEnvReadyResult> isEnvReady() {
            return new MainThreadTask<>(new IsEnvReadyResult(), null);
        }

        @Override
        public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
            return new MainThreadTask<>(new ProductInfoResult(products(req.getPriceType(), req.getProductIds())), null);
        }

        @Override
        public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
            List<String> ids = new ArrayList<>();
            ids.add(req.getProductId());
            if (products(req.getPriceType(), ids).isEmpty()) {
                return new MainThreadTask<>(null, new IapApiException(new Status(ERROR_NOT_FOUND, "product not found", null)));
            }
            Intent screen = new Intent(ACTION_PURCHASE)
                    .putExtra("productId", req.getProductId())
                    .putExtra("priceType", req.getPriceType())
                    .putExtra("developerPayload", req.getDeveloperPayload());
            return new MainThreadTask<>(new PurchaseIntentResult(new Status(OrderStatusCode.ORDER_STATE_SUCCESS, "success", screen)), null);
        }

        @Override
        public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
            try {
                return new MainThreadTask<>(consume(req.getPurchaseToken()), null);
            } catch (IapApiException e) {
                return new MainThreadTask<>(null, e);
            }
        }

        @Override
        public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
            return new MainThreadTask<>(ownedPurchases(req.getPriceType(), false), null);
        }

        @Override
        public Task<OwnedPurchasesResult> obtainOwnedPurchaseRecord(OwnedPurchasesReq req) {
            return new MainThreadTask<>(ownedPurchases(req.getPriceType(), true), null);
        }

        @Override
        public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
            return new PurchaseResultInfo(data.getIntExtra("returnCode", -1), data.getStringExtra("inAppPurchaseData"),
                    data.getStringExtra("inAppDataSignature"), data.getStringExtra("signatureAlgorithm"));
        }
    }

    /** A finished call: each listener added gets its answer posted to the main thread. */
    private static class MainThreadTask<T> extends Task<T> {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final T result;
        private final Exception error;

        MainThreadTask(T result, Exception error) {
            this.result = result;
            this.error = error;
        }

        @Override
        public Task<T> addOnSuccessListener(final OnSuccessListener<T> listener) {
            if (error == null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(result);
                    }
                });
            }
            return this;
        }

        @Override
        public Task<T> addOnFailureListener(final OnFailureListener listener) {
            if (error != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(error);
                    }
                });
            }
            return this;
        }
    }
}
