/*
 * Log sink supplied by the host; TLog calls v, d, i or w by level and e for every other level.
 */
package com.tencent.up.nb.core.utils;

/**
 * Where the NB core's log lines go (GlobalUtil.setLogInterface); without one they go to logcat.
 */
public interface LogInterface {
    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
