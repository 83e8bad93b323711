package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/**
 * Stand-in: the HMS call status. A status with a resolution carries the intent of the screen that
 * resolves it (sign-in or purchase); startResolutionForResult starts that screen for result.
 */
public final class Status {

    private final int statusCode;
    private final String statusMessage;
    private final Intent resolution;

    public Status(int statusCode, String statusMessage, Intent resolution) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution == null || activity == null) {
            throw new IntentSender.SendIntentException("no resolution to start");
        }
        // Starts a plain Intent here; the real status holds a PendingIntent and starts its
        // IntentSender for result.
        activity.startActivityForResult(resolution, requestCode);
    }
}
