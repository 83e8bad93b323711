package com.android.billingclient.api;

/**
 * Stand-in: Google Play Billing 4.0.0's ConsumeResponseListener.
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
