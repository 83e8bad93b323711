package com.huawei.hms.iap.entity;

/**
 * Stand-in: an owned purchases query for one price type.
 */
public class OwnedPurchasesReq {
    private int priceType;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public int getPriceType() {
        return priceType;
    }
}
