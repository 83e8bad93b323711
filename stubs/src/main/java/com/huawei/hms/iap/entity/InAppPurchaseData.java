package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in: a purchase, read from its JSON: orderId, purchaseToken, productId, kind (the price type),
 * subscriptionId, developerPayload, purchaseState (0 = purchased), price (hundredths of the currency
 * unit) and currency.
 */
public class InAppPurchaseData {
    private final JSONObject json;

    public InAppPurchaseData(String jsonData) throws JSONException {
        this.json = new JSONObject(jsonData);
    }

    public String getOrderID() {
        return json.optString("orderId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public int getKind() {
        return json.optInt("kind");
    }

    public String getSubscriptionId() {
        return json.optString("subscriptionId");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", -1);
    }

    public long getPrice() {
        return json.optLong("price");
    }

    public String getCurrency() {
        return json.optString("currency");
    }
}
