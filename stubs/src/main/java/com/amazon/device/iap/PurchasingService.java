// Stand-in: the Amazon Appstore IAP client (com.amazon.device.iap.PurchasingService). Each request is answered
// through the registered PurchasingListener on the main thread. Products come from stubs.StoreCatalogue; the
// account's receipts only from a test. Unpaid: purchase(sku) answers FAILED unless a test set what to deliver.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stubs.StoreCatalogue;

public final class PurchasingService {
    private static Context context;
    private static PurchasingListener listener;
    // receipt id -> receipt, and the ids already fulfilled
    private static final Map<String, Receipt> receipts = new LinkedHashMap<>();
    private static final Set<String> fulfilled = new HashSet<>();
    private static String nextReceiptId;
    private static PurchaseResponse.RequestStatus nextStatus;

    private PurchasingService() {
    }

    public static void registerListener(Context ctx, PurchasingListener purchasingListener) {
        context = ctx.getApplicationContext();
        listener = purchasingListener;
    }

    public static RequestId getUserData() {
        final RequestId id = new RequestId();
        final UserData user = user();
        post(new Runnable() {
            @Override
            public void run() {
                // The user id here is built from ANDROID_ID and the package name, unlike Amazon,
                // where it belongs to the signed-in Amazon account.
                listener.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, user));
            }
        });
        return id;
    }

    public static RequestId getProductData(Set<String> skus) {
        final Set<String> unavailable = new HashSet<>();
        final Map<String, Product> products = new HashMap<>();
        for (String sku : skus) {
            JSONObject p = StoreCatalogue.find(sku);
            if (p == null) {
                unavailable.add(sku);
            } else {
                String amount = BigDecimal.valueOf(p.optLong("price_micros"), 6).setScale(2, RoundingMode.HALF_UP).toPlainString();
                products.put(sku, new Product(sku, typeOf(p), p.optString("currency") + " " + amount,
                        p.optString("title"), p.optString("description")));
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, unavailable, products));
            }
        });
        // ProductDataResponse carries no request id in this stub, so the returned RequestId
        // matches no answer.
        return new RequestId();
    }

    public static synchronized RequestId purchase(String sku) {
        final RequestId id = new RequestId();
        final UserData user = user();
        JSONObject p = StoreCatalogue.find(sku);
        // With no test setter, a known sku answers FAILED and no purchase screen appears, unlike
        // Amazon, which shows its own purchase flow.
        PurchaseResponse.RequestStatus status = PurchaseResponse.RequestStatus.FAILED;
        Receipt receipt = null;
        if (nextStatus != null) {
            status = nextStatus;
        } else if (p == null) {
            status = PurchaseResponse.RequestStatus.INVALID_SKU;
        } else if (nextReceiptId != null) {
            receipt = new Receipt(nextReceiptId, sku, typeOf(p));
            receipts.put(nextReceiptId, receipt);
            status = PurchaseResponse.RequestStatus.SUCCESSFUL;
        }
        nextStatus = null;
        nextReceiptId = null;
        final PurchaseResponse response = new PurchaseResponse(id, user, status, receipt);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResponse(response);
            }
        });
        return id;
    }

    /** reset=false: the receipts not yet fulfilled; reset=true: every receipt of the account. */
    public static synchronized RequestId getPurchaseUpdates(boolean reset) {
        final RequestId id = new RequestId();
        final List<Receipt> list = new ArrayList<>();
        for (Receipt r : receipts.values()) {
            if (reset || !fulfilled.contains(r.getReceiptId())) {
                list.add(r);
            }
        }
        final UserData user = user();
        post(new Runnable() {
            @Override
            public void run() {
                // hasMore is always false in this stub, so every receipt arrives in one page.
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, user, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, list, false));
            }
        });
        return id;
    }

    public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
        if (result == FulfillmentResult.FULFILLED && receipts.containsKey(receiptId)) {
            fulfilled.add(receiptId);
        }
    }

    /** Test setter: the next purchase is paid and delivers a receipt with this id. */
    public static synchronized void setNextReceipt(String receiptId) {
        nextReceiptId = receiptId;
    }

    /** Test setter: the next purchase answers this status (and no receipt). */
    public static synchronized void setNextPurchaseStatus(PurchaseResponse.RequestStatus status) {
        nextStatus = status;
    }

    /** Test setter: the account owns an unfulfilled receipt for this sku. */
    public static synchronized void addReceipt(String receiptId, String sku) {
        receipts.put(receiptId, new Receipt(receiptId, sku, typeOf(StoreCatalogue.find(sku))));
    }

    /** Test getter: whether the app has fulfilled this receipt. */
    public static synchronized boolean isFulfilled(String receiptId) {
        return fulfilled.contains(receiptId);
    }

    private static ProductType typeOf(JSONObject product) {
        return "subs".equals(product.optString("type")) ? ProductType.SUBSCRIPTION : ProductType.CONSUMABLE;
    }

    // The account: an id derived from the device and the app, the marketplace from the device's country.
    private static UserData user() {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = device + "/" + context.getPackageName();
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        return new UserData("amzn1.account." + UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)), country);
    }

    private static void post(Runnable answer) {
        if (listener == null) {
            throw new IllegalStateException("registerListener was not called");
        }
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
