/*
 * Reports whether debug logging is on by asking Android's Log for the "GRobot" tag at DEBUG. It
 * asks anew on every call rather than caching the answer here.
 */
package com.tencent.grobot.common;

import android.util.Log;

/**
 * Whether debug logging is on: the "GRobot" log tag at DEBUG (adb shell setprop log.tag.GRobot DEBUG).
 */
public final class Debug {
    private Debug() {
    }

    public static boolean isLog() {
        return Log.isLoggable("GRobot", Log.DEBUG);
    }
}
