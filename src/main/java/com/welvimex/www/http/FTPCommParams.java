/*
 * Provides the common request parameters. system, package name, app version and the configured app
 * id are filled once, on the first getInstance call, and time is refreshed on every getParams
 * call.
 */
package com.welvimex.www.http;

import android.content.Context;

import com.welvimex.www.WELVIMEX;
import com.welvimex.www.httpcenter.IFtHttpCommParams;
import com.welvimex.www.models.FTPConfig;
import com.welvimex.www.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class FTPCommParams implements IFtHttpCommParams {
    private static FTPCommParams mFTCommParams;
    private static Map<String, Object> commParams = new HashMap<>();

    public static synchronized FTPCommParams getInstance(Context context) {
        if (mFTCommParams == null) {
            mFTCommParams = new FTPCommParams();
            initCommParams(context);
        }
        return mFTCommParams;
    }

    @Override
    public synchronized Map<String, Object> getParams() {
        // Unix seconds as a string: 1700000000123 ms becomes "1700000000". The same shared map is
        // updated and returned each time.
        commParams.put("time", "" + System.currentTimeMillis() / 1000);
        return commParams;
    }

    private FTPCommParams() {
    }

    private static void initCommParams(Context context) {

        // If a put throws, for example while reading FTPConfig, the later keys stay absent,
        // because this runs only once.
        try {
            commParams.put("system", "1");
            commParams.put("package_name", WELVIMEX.appContext.getPackageName());
            commParams.put("appver", Util.getVersionName(WELVIMEX.appContext));
            commParams.put("app_id", FTPConfig.getInstance(WELVIMEX.appContext).getFTP().getAppId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
