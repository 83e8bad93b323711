package com.google.android.gms.appset;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * Stand-in: Google Play services' app set id entry point. The client answers a random UUID made on
 * first use and kept in the app's own preferences, so it stays the same for the app (app scope).
 */
public final class AppSet {

    private AppSet() {
    }

    public static AppSetIdClient getClient(final Context context) {
        return new AppSetIdClient() {
            @Override
            public Task<AppSetIdInfo> getAppSetIdInfo() {
                final AppSetIdInfo info = new AppSetIdInfo(appSetId(context), AppSetIdInfo.SCOPE_APP);
                return new Task<AppSetIdInfo>() {
                    @Override
                    public AppSetIdInfo getResult() {
                        return info;
                    }
                };
            }
        };
    }

    private static synchronized String appSetId(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("stub_app_set_id", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).commit();
        }
        return id;
    }
}
