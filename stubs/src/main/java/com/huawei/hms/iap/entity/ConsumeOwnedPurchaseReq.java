package com.huawei.hms.iap.entity;

/**
 * Stand-in: a consume request for the owned purchase with this token.
 */
public class ConsumeOwnedPurchaseReq {
    private String purchaseToken;

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
