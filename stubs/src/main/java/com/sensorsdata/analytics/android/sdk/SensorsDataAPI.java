package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in: the analytics SDK. Once started it keeps the server URL, the super properties, the
 * profile properties set once and every tracked event with its properties, and logs each; before
 * start-up it drops them, as the real SDK's empty instance does. Its anonymous
 * id is made once per process. The get* readers beyond getAnonymousId are for tests.
 */
public class SensorsDataAPI {
    private static final String TAG = "SensorsDataAPI";
    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();

    private boolean started;
    private String serverUrl;
    private String anonymousId;
    private boolean installTracked;
    private final JSONObject superProperties = new JSONObject();
    private final JSONObject profileProperties = new JSONObject();
    private final List<JSONObject> trackedEvents = new ArrayList<>();

    private SensorsDataAPI() {
    }

    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    public static void startWithConfigOptions(Context context, SAConfigOptions options) {
        synchronized (INSTANCE) {
            INSTANCE.started = true;
            INSTANCE.serverUrl = options.serverUrl;
            Log.i(TAG, "started for " + context.getPackageName());
        }
    }

    /**
     * isRequestRemoteConfig is ignored; in the real SDK, true also fetches the remote
     * configuration.
     */
    public synchronized void setServerUrl(String serverUrl, boolean isRequestRemoteConfig) {
        if (ready("setServerUrl " + serverUrl)) {
            this.serverUrl = serverUrl;
        }
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        if (ready("registerSuperProperties " + properties)) {
            copy(properties, superProperties, true);
        }
    }

    public synchronized void profileSetOnce(JSONObject properties) {
        if (ready("profileSetOnce " + properties)) {
            copy(properties, profileProperties, false);
        }
    }

    /**
     * installTracked lives only in memory, so this tracks once per process; the real SDK remembers
     * it on the device across launches.
     */
    public synchronized void trackAppInstall() {
        if (ready("trackAppInstall") && !installTracked) {
            installTracked = true;
            record("$AppInstall", new JSONObject());
        }
    }

    public synchronized void track(String eventName, JSONObject properties) {
        if (ready("track " + eventName)) {
            record(eventName, properties);
        }
    }

    public synchronized String getAnonymousId() {
        if (anonymousId == null) {
            anonymousId = UUID.randomUUID().toString();
        }
        return anonymousId;
    }

    public synchronized String getServerUrl() {
        return serverUrl;
    }

    public synchronized JSONObject getSuperProperties() {
        return copy(superProperties, new JSONObject(), true);
    }

    public synchronized JSONObject getProfileProperties() {
        return copy(profileProperties, new JSONObject(), true);
    }

    /** Each event as {"event": name, "properties": {...}}, oldest first. */
    public synchronized List<JSONObject> getTrackedEvents() {
        return new ArrayList<>(trackedEvents);
    }

    /**
     * Events are only kept in this list; the real SDK stores them and uploads them to the server
     * URL.
     */
    private void record(String eventName, JSONObject properties) {
        JSONObject event = new JSONObject();
        try {
            event.put("event", eventName);
            event.put("properties", properties == null ? new JSONObject() : properties);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        trackedEvents.add(event);
    }

    private boolean ready(String what) {
        if (!started) {
            Log.w(TAG, "not started, dropped: " + what);
            return false;
        }
        Log.i(TAG, what);
        return true;
    }

    private static JSONObject copy(JSONObject from, JSONObject to, boolean replace) {
        try {
            for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (replace || !to.has(key)) {
                    to.put(key, from.get(key));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return to;
    }
}
