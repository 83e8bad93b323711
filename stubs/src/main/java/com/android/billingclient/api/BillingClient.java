package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.function.Function;

/**
 * Stand-in: Google Play Billing 4.0.0's BillingClient. The store behind it is BillingClientImpl's
 * in-process store, which sells only what the store catalogue lists and is unpaid unless a test
 * sets a purchase through the static setters below (for tests only).
 */
public abstract class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public abstract boolean isReady();

    public abstract void startConnection(BillingClientStateListener listener);

    @Deprecated
    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);

    public abstract void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        Builder() {
        }

        /**
         * Does nothing here; the Play Billing builder refuses to build unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * No checks in this stub; the Play Billing builder throws when no listener was set.
         */
        public BillingClient build() {
            return new BillingClientImpl(listener);
        }
    }

    /**
     * Test only: the next launchBillingFlow is paid with this purchase. As the store does, it fills
     * what the JSON leaves out from the flow (productId, obfuscatedAccountId, obfuscatedProfileId,
     * orderId, purchaseToken, purchaseState 0, acknowledged false), signs the final JSON with
     * signer (the test's key), answers OK and keeps the purchase as owned.
     */
    public static void setNextPurchase(String originalJson, Function<String, String> signer) {
        BillingClientImpl.setNext(originalJson, signer);
    }

    /** Test only: the account already owns this purchase (JSON as the store writes it). */
    public static void addOwnedPurchase(String skuType, String originalJson, Function<String, String> signer) {
        BillingClientImpl.addOwned(skuType, originalJson, signer);
    }

    /** Test only: what the account owns of this type now (consumed ones are gone). */
    public static List<Purchase> ownedPurchases(String skuType) {
        return BillingClientImpl.owned(skuType);
    }

    /** Test only: empties the account and drops a purchase set to deliver. */
    public static void reset() {
        BillingClientImpl.clear();
    }
}
