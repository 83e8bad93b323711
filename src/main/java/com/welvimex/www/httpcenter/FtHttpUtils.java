/*
 * Static-only helper; the private constructor keeps it from being instantiated, and its one method
 * asks the runtime on every call.
 */
package com.welvimex.www.httpcenter;

public class FtHttpUtils {

    private FtHttpUtils() {
    }

    /**
     * Number of CPU cores the runtime reports (at least 1, so never the pool's -1 "unknown").
     */
    public static int getNumberOfCPUCores() {
        return Runtime.getRuntime().availableProcessors();
    }
}
