/*
 * Holds the report-mode enum, whose only value is D.
 */
package com.jalmenex.www.base;

class FTAConstant {

    // 上报模式
    enum LogMode {
        D
    }
}
