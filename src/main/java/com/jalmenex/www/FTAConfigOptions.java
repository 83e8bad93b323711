/*
 * Options passed when the tracking SDK starts; the isDebug setter returns this, so calls can be
 * chained.
 */
package com.jalmenex.www;

/**
 * 数据集成配置项
 */
public class FTAConfigOptions {

    // 调试模式: 打开日志, 并取测试环境的神策URL
    public boolean isDebug = false;

    public FTAConfigOptions isDebug(boolean isDebug) {
        this.isDebug = isDebug;
        return this;
    }
}
