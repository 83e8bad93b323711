package com.android.billingclient.api;

/**
 * Stand-in: Google Play Billing 4.0.0's BillingClientStateListener.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
