package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in: the billing library's purchase screen, which launchBillingFlow starts from the host's
 * activity. It shows nothing: once created it hands the store's answer for the flow to the
 * client's listener and finishes itself.
 */
public class ProxyBillingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BillingClientImpl.answerScreen();
        finish();
    }
}
