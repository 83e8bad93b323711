/*
 * Keeps login accounts in a SQLite table keyed by slot, so each slot holds at most one account.
 * init must run before put, get or remove, because the helper is created only there. The database
 * file is opened on the first read or write.
 */
package com.sysaro.login.android.http.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地保存的账号: one row per slot, SLOT_USER for the logged-in user and SLOT_FACEBOOK for the
 * Facebook account bound on this device.
 */
public class FTLoginUserDB {
    public static final String SLOT_USER = "user";
    public static final String SLOT_FACEBOOK = "facebook";

    private static final String TABLE = "login_account";
    /**
     * get reads results by index in this order: 0 user_id, 1 platform, 2 open_id, 3 session_id.
     * Callers index the returned array the same way.
     */
    private static final String[] COLUMNS = {"user_id", "platform", "open_id", "session_id"};
    private static final FTLoginUserDB instance = new FTLoginUserDB();
    private SQLiteOpenHelper helper;

    public static FTLoginUserDB getInstance() {
        return instance;
    }

    public void init(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "ft_login_user.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // slot is the primary key. Combined with CONFLICT_REPLACE in put, every put
                // overwrites that slot's row instead of adding a second one.
                db.execSQL("CREATE TABLE " + TABLE + " (slot TEXT PRIMARY KEY, user_id TEXT, platform TEXT,"
                        + " open_id TEXT, session_id TEXT)");
            }

            // The version passed above stays 1, so this empty onUpgrade runs only if that number
            // is raised.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void put(String slot, String userId, String platform, String openId, String sessionId) {
        ContentValues values = new ContentValues();
        values.put("slot", slot);
        values.put(COLUMNS[0], userId);
        values.put(COLUMNS[1], platform);
        values.put(COLUMNS[2], openId);
        values.put(COLUMNS[3], sessionId);
        // A null argument is stored as SQL NULL, and get hands it back as null at that array
        // position.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** {user_id, platform, open_id, session_id} kept in the slot, or null. */
    public String[] get(String slot) {
        try (Cursor c = helper.getReadableDatabase().query(TABLE, COLUMNS, "slot = ?", new String[]{slot},
                null, null, null)) {
            // An empty result means the slot was never set or has been removed.
            if (!c.moveToFirst()) {
                return null;
            }
            return new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3)};
        }
    }

    public void remove(String slot) {
        // Removing a slot that has no row changes nothing.
        helper.getWritableDatabase().delete(TABLE, "slot = ?", new String[]{slot});
    }
}
