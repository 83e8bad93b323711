package com.google.android.gms.appset;

/**
 * Stand-in: Google Play services' app set id value (id and scope).
 */
public class AppSetIdInfo {
    public static final int SCOPE_APP = 1;

    private final String id;

    /**
     * The scope is dropped in this stub; the real class keeps it for getScope.
     */
    public AppSetIdInfo(String id, int scope) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
