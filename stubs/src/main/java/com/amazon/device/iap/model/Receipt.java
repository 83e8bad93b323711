// Stand-in: the Amazon Appstore IAP receipt (com.amazon.device.iap.model.Receipt).
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class Receipt {
    private final String receiptId;
    private final String sku;
    private final ProductType productType;
    private final long purchaseDate = System.currentTimeMillis();

    public Receipt(String receiptId, String sku, ProductType productType) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.productType = productType;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public ProductType getProductType() {
        return productType;
    }

    /**
     * Always false in this stub; the Appstore receipt reports whether the purchase was canceled.
     */
    public boolean isCanceled() {
        return false;
    }

    public JSONObject toJSON() {
        try {
            return new JSONObject().put("receiptId", receiptId).put("sku", sku)
                    .put("itemType", productType.name()).put("purchaseDate", purchaseDate);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
