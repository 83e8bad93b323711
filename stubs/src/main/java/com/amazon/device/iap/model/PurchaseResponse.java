// Stand-in: the Amazon Appstore IAP purchase answer (com.amazon.device.iap.model.PurchaseResponse).
package com.amazon.device.iap.model;

public final class PurchaseResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED }

    private final RequestId requestId;
    private final UserData userData;
    private final RequestStatus requestStatus;
    private final Receipt receipt;

    public PurchaseResponse(RequestId requestId, UserData userData, RequestStatus requestStatus, Receipt receipt) {
        this.requestId = requestId;
        this.userData = userData;
        this.requestStatus = requestStatus;
        this.receipt = receipt;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public UserData getUserData() {
        return userData;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    /** The receipt of a SUCCESSFUL purchase, else null. */
    public Receipt getReceipt() {
        return receipt;
    }
}
