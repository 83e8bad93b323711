package com.android.billingclient.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import stubs.StoreCatalogue;

/**
 * Stand-in: the billing client Google Play Billing 4.0.0 builds, backed by an in-process store: the
 * account's owned purchases and the one purchase a test set to deliver. It connects at once and
 * answers every asynchronous call on the main thread; a purchase flow is answered by the purchase
 * screen (ProxyBillingActivity) that launchBillingFlow starts.
 */
final class BillingClientImpl extends BillingClient {
    // billing 4.0.0's BillingResponseCode.ITEM_NOT_OWNED
    private static final int ITEM_NOT_OWNED = 8;

    /** An owned purchase: its type, its JSON and the key the store signs it with. */
    private static final class Owned {
        final String type;
        final JSONObject json;
        final Function<String, String> signer;

        Owned(String type, JSONObject json, Function<String, String> signer) {
            this.type = type;
            this.json = json;
            this.signer = signer;
        }

        String token() {
            return json.optString("token", json.optString("purchaseToken"));
        }

        /** A null signer leaves the purchase unsigned. */
        Purchase toPurchase() {
            String data = json.toString();
            try {
                return new Purchase(data, signer == null ? "" : signer.apply(data));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static final List<Owned> owned = new ArrayList<>();
    private static String nextJson;
    private static Function<String, String> nextSigner;
    /** The answer of the launched flow, handed over by its purchase screen. */
    private static Runnable screenAnswer;

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    BillingClientImpl(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    static synchronized void setNext(String json, Function<String, String> signer) {
        nextJson = json;
        nextSigner = signer;
    }

    static synchronized void addOwned(String type, String json, Function<String, String> signer) {
        try {
            owned.add(new Owned(type, new JSONObject(json), signer));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static synchronized List<Purchase> owned(String type) {
        List<Purchase> list = new ArrayList<>();
        for (Owned o : owned) {
            if (o.type.equals(type)) {
                list.add(o.toPurchase());
            }
        }
        return list;
    }

    static synchronized void clear() {
        owned.clear();
        nextJson = null;
        nextSigner = null;
        screenAnswer = null;
    }

    static void answerScreen() {
        Runnable answer;
        synchronized (BillingClientImpl.class) {
            answer = screenAnswer;
            screenAnswer = null;
        }
        if (answer != null) {
            answer.run();
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    /**
     * Ready at once and never disconnected here; Play Billing binds to the Play Store service
     * asynchronously and may call onBillingServiceDisconnected.
     */
    @Override
    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    /**
     * No call here checks isReady; Play Billing answers SERVICE_DISCONNECTED when the client is
     * not connected.
     */
    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), owned(skuType));
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        try {
            for (String id : params.skusList) {
                JSONObject p = StoreCatalogue.find(id);
                if (p == null || !p.optString("type").equals(params.skuType)) {
                    continue;
                }
                JSONObject sku = new JSONObject();
                sku.put("productId", id);
                sku.put("type", params.skuType);
                sku.put("price", p.optString("price"));
                sku.put("price_amount_micros", p.optLong("price_micros"));
                sku.put("price_currency_code", p.optString("currency"));
                sku.put("title", p.optString("title"));
                sku.put("description", p.optString("description"));
                details.add(new SkuDetails(sku.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    /**
     * Ownership is not checked here: a set purchase is delivered and kept even when the product is
     * already owned, where Play reports ITEM_ALREADY_OWNED.
     */
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase purchase;
        synchronized (BillingClientImpl.class) {
            if (nextJson == null) {
                purchase = null;
            } else {
                try {
                    JSONObject json = new JSONObject(nextJson);
                    fill(json, "orderId", "GPA." + UUID.randomUUID());
                    fill(json, "packageName", activity.getPackageName());
                    fill(json, "productId", params.skuDetails.getSku());
                    fill(json, "purchaseTime", System.currentTimeMillis());
                    fill(json, "purchaseState", 0);
                    fill(json, "purchaseToken", UUID.randomUUID().toString());
                    fill(json, "obfuscatedAccountId", params.obfuscatedAccountId);
                    fill(json, "obfuscatedProfileId", params.obfuscatedProfileId);
                    fill(json, "acknowledged", false);
                    Owned o = new Owned(params.skuDetails.getType(), json, nextSigner);
                    owned.add(o);
                    purchase = o.toPurchase();
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                nextJson = null;
                nextSigner = null;
            }
        }
        final List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        synchronized (BillingClientImpl.class) {
            screenAnswer = purchase == null
                    ? () -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null)
                    : () -> listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
        }
        activity.startActivity(new Intent(activity, ProxyBillingActivity.class));
        return result(BillingResponseCode.OK, "");
    }

    private static void fill(JSONObject json, String key, Object value) throws JSONException {
        if (!json.has(key) && value != null) {
            json.put(key, value);
        }
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        int code = ITEM_NOT_OWNED;
        synchronized (BillingClientImpl.class) {
            for (Owned o : owned) {
                if (o.token().equals(params.purchaseToken)) {
                    try {
                        o.json.put("acknowledged", true);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    code = BillingResponseCode.OK;
                }
            }
        }
        final BillingResult billingResult = result(code, "");
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(billingResult));
    }

    @Override
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        int code = ITEM_NOT_OWNED;
        synchronized (BillingClientImpl.class) {
            for (Iterator<Owned> it = owned.iterator(); it.hasNext(); ) {
                if (it.next().token().equals(params.purchaseToken)) {
                    it.remove();
                    code = BillingResponseCode.OK;
                }
            }
        }
        final BillingResult billingResult = result(code, "");
        main.post(() -> responseListener.onConsumeResponse(billingResult, params.purchaseToken));
    }
}
