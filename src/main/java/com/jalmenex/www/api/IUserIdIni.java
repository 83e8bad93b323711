/*
 * Receives the unified user id. Implementers may skip onQueryDBFail, whose default only logs the
 * error.
 */
package com.jalmenex.www.api;

import com.jalmenex.www.utils.LogUtil;

/**
 * 统一id 查询结果
 */
public interface IUserIdIni {

    void onResult(String userIdIni);

    default void onQueryDBFail(String errMsg) {
        LogUtil.e("UserIdIni onQueryDBFail : " + errMsg);
    }
}
