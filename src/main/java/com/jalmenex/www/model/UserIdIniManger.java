/*
 * Gives the unified user id. It is a random UUID made the first time, kept in SharedPreferences,
 * and read back on every later call. The read-or-create step runs under a class lock so two
 * callers cannot both make an id, and the callback runs after the lock is released. Exactly one
 * callback fires: onQueryDBFail when the commit fails or anything throws, otherwise onResult with
 * the id.
 */
package com.jalmenex.www.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalmenex.www.api.IUserIdIni;

import java.util.UUID;

/**
 * 统一id: 第一次生成后存本地, 之后每次(包括重启后)都返回同一个
 */
public class UserIdIniManger {

    public static String userIdIni;

    private static final String SP_NAME = "fta_user_id_ini";
    private static final String KEY = "user_id_ini";

    public static void getUserIdIni(Context context, IUserIdIni iUserIdIni) {
        String id;
        String errMsg = null;
        // 加锁: 同时调用时只生成一次
        synchronized (UserIdIniManger.class) {
            try {
                SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                id = sp.getString(KEY, "");
                if (TextUtils.isEmpty(id)) {
                    id = UUID.randomUUID().toString();
                    if (!sp.edit().putString(KEY, id).commit()) {
                        errMsg = "user id ini not saved";
                    }
                }
            } catch (Exception e) {
                id = null;
                errMsg = String.valueOf(e);
            }
        }
        if (errMsg != null) {
            iUserIdIni.onQueryDBFail(errMsg);
        } else {
            iUserIdIni.onResult(id);
        }
    }
}
