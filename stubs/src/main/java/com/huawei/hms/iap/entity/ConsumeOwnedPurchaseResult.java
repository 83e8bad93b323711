package com.huawei.hms.iap.entity;

/**
 * Stand-in: the answer of a consume request, carrying the consumed purchase's data.
 */
public class ConsumeOwnedPurchaseResult {
    private final String consumePurchaseData;

    public ConsumeOwnedPurchaseResult(String consumePurchaseData) {
        this.consumePurchaseData = consumePurchaseData;
    }

    public String getConsumePurchaseData() {
        return consumePurchaseData;
    }
}
