package com.huawei.hms.iap.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: the answer of an owned purchases query: product ids, purchase data and their signatures
 * (index-aligned) and the signature algorithm. Nothing is placed or paged here.
 */
public class OwnedPurchasesResult {
    private final List<String> itemList;
    private final List<String> inAppPurchaseDataList;
    private final List<String> inAppSignature;
    private final String signatureAlgorithm;

    public OwnedPurchasesResult(List<String> itemList, List<String> inAppPurchaseDataList, List<String> inAppSignature, String signatureAlgorithm) {
        this.itemList = itemList;
        this.inAppPurchaseDataList = inAppPurchaseDataList;
        this.inAppSignature = inAppSignature;
        this.signatureAlgorithm = signatureAlgorithm;
    }

    /**
     * Fixed at success, as is the message below; the real result reports the server's.
     */
    public int getReturnCode() {
        return OrderStatusCode.ORDER_STATE_SUCCESS;
    }

    public String getErrMsg() {
        return "success";
    }

    public List<String> getItemList() {
        return itemList;
    }

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    public List<String> getInAppSignature() {
        return inAppSignature;
    }

    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    /**
     * Always null, so paging stops after one page.
     */
    public String getContinuationToken() {
        return null;
    }

    public List<String> getPlacedInappPurchaseDataList() {
        return new ArrayList<>();
    }

    public List<String> getPlacedInappSignatureList() {
        return new ArrayList<>();
    }
}
