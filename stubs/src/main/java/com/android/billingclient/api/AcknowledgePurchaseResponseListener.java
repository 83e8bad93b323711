package com.android.billingclient.api;

/**
 * Stand-in: Google Play Billing 4.0.0's AcknowledgePurchaseResponseListener.
 */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
