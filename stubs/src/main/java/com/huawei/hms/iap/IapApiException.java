package com.huawei.hms.iap;

import com.huawei.hms.support.api.client.Status;

/**
 * Stand-in: the failure of an HMS IAP call, with its status.
 */
public class IapApiException extends Exception {

    private final Status status;

    /**
     * Extends Exception here; the real class extends the HMS ApiException.
     */
    public IapApiException(Status status) {
        super(status.getStatusCode() + ": " + status.getStatusMessage());
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }
}
