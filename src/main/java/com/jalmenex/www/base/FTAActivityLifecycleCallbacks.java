/*
 * Activity lifecycle listener that only logs resumes and pauses, each with the activity's local
 * class name, through LogUtil.d. Nothing shows unless debug logging is on, and all other lifecycle
 * events are ignored. It keeps no state, so registering more than one only repeats the log lines.
 */
package com.jalmenex.www.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jalmenex.www.utils.LogUtil;

/**
 * 每个 AbstractJalmeNex 注册一个, 只打日志, 重复注册无副作用
 */
class FTAActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogUtil.d("onActivityResumed : " + activity.getLocalClassName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogUtil.d("onActivityPaused : " + activity.getLocalClassName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
