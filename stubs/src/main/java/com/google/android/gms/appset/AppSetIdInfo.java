package com.google.android.gms.appset;

/**
 * Stand-in: Google Play services' app set id value (id and scope).
 */
public class AppSetIdInfo {
    public static final int SCOPE_APP = 1;

    private final String id;
    private final int scope;

    public AppSetIdInfo(String id, int scope) {
        this.id = id;
        this.scope = scope;
    }

    public String getId() {
        return id;
    }
}
