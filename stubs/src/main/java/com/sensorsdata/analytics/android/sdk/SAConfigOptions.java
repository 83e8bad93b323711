package com.sensorsdata.analytics.android.sdk;

/**
 * Stand-in: the analytics SDK's start-up options (the server URL), read by
 * SensorsDataAPI.startWithConfigOptions.
 */
public class SAConfigOptions {
    final String serverUrl;

    public SAConfigOptions(String serverUrl) {
        this.serverUrl = serverUrl;
    }
}
