/*
 * Chooses the server URL that SensorsDataAPI reports to. The first refreshProjectUrl call per
 * process reads a string resource by name, test or release by the debug flag, and sets it if
 * present. Otherwise it reuses a URL cached in SPUtils under the appId, or the appId plus _test,
 * if fetched within the last day. Failing that, it fetches a new URL on a background thread,
 * caches it with the fetch time, and sets it on the main thread.
 */
package com.jalmenex.www.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalmenex.www.net.FTAHttpGetRunnable;
import com.jalmenex.www.net.IFTACallBack;
import com.jalmenex.www.utils.LogUtil;
import com.jalmenex.www.utils.SPUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

/*
 *   描述：工程配置URL更新
 */
public class ProjectUrlManger {
    /**
     * Bound to the main Looper, so getInstance may first be called from any thread, and posts
     * run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set before the work starts, so later calls return at once even when no URL was found.
     */
    private volatile boolean init = false;

    public static ProjectUrlManger getInstance() {
        return ProjectUrlMangerHolder.INSTANCE;
    }

    private static class ProjectUrlMangerHolder {
        private static final ProjectUrlManger INSTANCE = new ProjectUrlManger();
    }

    public void refreshProjectUrl(Context context, String appId, boolean isDebug) {
        if (init) return;
        init = true;
        int urlId;
        if (isDebug) {
            // getIdentifier returns 0 when no such string resource exists; url then stays empty
            // and the cached or remote path runs.
            urlId = context.getResources().getIdentifier("ft_comm_sensors_url_test","string",context.getPackageName());
        } else {
            urlId =  context.getResources().getIdentifier("ft_comm_sensors_url","string",context.getPackageName());
        }
        String url = "";
        if (urlId != 0){
            url = context.getString(urlId);
        }
        if (!TextUtils.isEmpty(url)){
            SensorsDataAPI.sharedInstance().setServerUrl(url,true);
            LogUtil.d("神策URL--"+url);
        } else {
            refreshProjectUrl(appId,isDebug);
        }
    }


    /**
     * 获取动态更新的神策URL地址,本地缓存的地址有效期为1天,过期后重新请求
     */
    public void refreshProjectUrl(String appId, boolean isDebug) {
        String url;
        String spKey = appId + "_test";
        long lastTimeStamp = 0;
        if (isDebug) {
            url = SPUtils.getInstance().getString(spKey);
            lastTimeStamp = SPUtils.getInstance().getLong("sp_refresh_timestamp_test", 0L);

        } else {
            url = SPUtils.getInstance().getString(appId);
            lastTimeStamp = SPUtils.getInstance().getLong("sp_refresh_timestamp", 0L);
        }
        LogUtil.d("读取SP的神策URL--"+url);
        long currentTimeStamp = System.currentTimeMillis();
        // The cache holds for 24*60*60*1000 = 86,400,000 ms. A URL stored 23 hours ago is reused,
        // while one stored 25 hours ago, or with no stored time (0), triggers a fetch.
        if (!TextUtils.isEmpty(url) && currentTimeStamp - lastTimeStamp <= 24 * 60 * 60 * 1000L) {
            SensorsDataAPI.sharedInstance().setServerUrl(url, true);
        }else {
            String path = String.format("/project-url?is_debug=%s", isDebug);
            FTAHttpGetRunnable runnable = new FTAHttpGetRunnable(APiConfig.getUrl(path), appId, new IFTACallBack<String>() {
                @Override
                public void onResponseSuccess(String msg) {
                    LogUtil.d("onResponseSuccess msg:" + msg);
                    if (isDebug) {
                        // Stores the time read before the request, so the one-day window counts
                        // from when the request started.
                        SPUtils.getInstance().put("sp_refresh_timestamp_test", currentTimeStamp);
                        SPUtils.getInstance().put(spKey, msg);
                    } else {
                        SPUtils.getInstance().put("sp_refresh_timestamp", currentTimeStamp);
                        SPUtils.getInstance().put(appId, msg);
                    }
                    mHandler.post(() -> {
                        SensorsDataAPI.sharedInstance().setServerUrl(msg, true);
                    });
                }
                // Errors are ignored: no URL is set or cached, so the SDK keeps whatever URL it
                // already had.
                @Override
                public void onResponseError(String statusCode, String statusMessage) {
                }
            });
            new Thread(runnable).start();
        }
    }
}
