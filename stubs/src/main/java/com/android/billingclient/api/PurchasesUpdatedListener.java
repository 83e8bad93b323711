package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in: Google Play Billing 4.0.0's PurchasesUpdatedListener.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
