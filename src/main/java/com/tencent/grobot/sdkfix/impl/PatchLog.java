package com.tencent.grobot.sdkfix.impl;

import android.util.Log;

/**
 * Log of the hot-fix part; goes to the delegator that FFI sets.
 */
public class PatchLog {
    private static final LogWithCache sLog = new LogWithCache();

    public static void setLogDelegator(LogWithCache.LogDelegator delegator) {
        sLog.setLogDelegator(delegator);
    }

    public static void d(String tag, String msg) {
        sLog.log(Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        sLog.log(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        sLog.log(Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        sLog.log(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        sLog.log(Log.ERROR, tag, msg, tr);
    }
}
