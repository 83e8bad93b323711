/*
 * Adds nothing to AbstractJalmeNex; the constructor only passes the context and options on, so all
 * behavior is inherited.
 */
package com.jalmenex.www;

import android.content.Context;

import com.jalmenex.www.base.AbstractJalmeNex;

/**
 * getNewInstance 给每个来源的服务: 全部沿用 AbstractJalmeNex, 事件照常上报
 */
class TrackServiceEmptyImplementation extends AbstractJalmeNex {

    TrackServiceEmptyImplementation(Context context, FTAConfigOptions ftaConfigOptions) {
        super(context, ftaConfigOptions);
    }
}
