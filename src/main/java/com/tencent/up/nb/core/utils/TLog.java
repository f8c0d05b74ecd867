/*
 * Routes the NB core's log lines. Each public method maps to an android.util.Log level and funnels
 * into log, which reads GlobalUtil's LogInterface on every call. With no interface the line goes
 * to logcat under its bare tag; with one, the tag gets GlobalUtil's prefix and the level picks the
 * interface method.
 */
package com.tencent.up.nb.core.utils;

import android.util.Log;

import com.tencent.grobot_hippy.mtt.hippy.adapter.HippyLogAdapter;

/**
 * The NB core's log: to the LogInterface set in GlobalUtil (tags prefixed), else to logcat. The Hippy
 * engine's lines come through sHippyLogAdapter when the log level lets them in (NBCoreInit).
 */
public class TLog {
    public static final HippyLogAdapter sHippyLogAdapter = (level, tag, msg) -> {
        // Engine lines pass only when the level set at init is at least 2; the check runs on every
        // line.
        if (GlobalUtil.getInstance().getLogLevel() >= 2) {
            log(level, tag, msg);
        }
    };

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        // A null throwable logs the message alone; otherwise the stack trace follows on a new
        // line.
        log(Log.ERROR, tag, t == null ? msg : msg + "\n" + Log.getStackTraceString(t));
    }

    private static void log(int level, String tag, String msg) {
        LogInterface li = GlobalUtil.getInstance().getLogInterface();
        if (li == null) {
            // String.valueOf turns a null message into "null" before it reaches Log.println.
            Log.println(level, tag, String.valueOf(msg));
            return;
        }
        // The prefix is added only on this path, so prefix "NB-" and tag "MD5Util" give
        // "NB-MD5Util", while logcat lines keep the bare tag.
        tag = GlobalUtil.getInstance().getLogPrefix() + tag;
        switch (level) {
            case Log.VERBOSE: li.v(tag, msg); break;
            case Log.DEBUG: li.d(tag, msg); break;
            case Log.INFO: li.i(tag, msg); break;
            case Log.WARN: li.w(tag, msg); break;
            // ERROR, and any level not listed above such as ASSERT, goes to e.
            default: li.e(tag, msg); break;
        }
    }
}
