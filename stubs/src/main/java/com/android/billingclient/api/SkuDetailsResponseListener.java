package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in: Google Play Billing 4.0.0's SkuDetailsResponseListener.
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
