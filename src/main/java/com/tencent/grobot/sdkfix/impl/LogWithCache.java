/*
 * Buffers log lines until a LogDelegator is set, then replays them to it and forwards later lines
 * directly. Early lines also go to logcat at once, and at most MAX_CACHE of them are kept for
 * replay.
 */
package com.tencent.grobot.sdkfix.impl;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Log that keeps its lines until a delegator is set, then hands them and every later line to it.
 */
public class LogWithCache {
    public interface LogDelegator {
        void log(int level, String tag, String msg, Throwable tr);
    }

    private static final int MAX_CACHE = 200;
    private final List<Object[]> cache = new ArrayList<>();
    private volatile LogDelegator delegator;

    public void setLogDelegator(LogDelegator logDelegator) {
        List<Object[]> pending;
        synchronized (cache) {
            // Swap and drain share the lock that log takes, so a concurrent line is either cached
            // and replayed or sent to the new delegator. Replay runs outside the lock, and a null
            // delegator drops the cached lines.
            delegator = logDelegator;
            pending = new ArrayList<>(cache);
            cache.clear();
        }
        if (logDelegator != null) {
            for (Object[] line : pending) {
                logDelegator.log((Integer) line[0], (String) line[1], (String) line[2], (Throwable) line[3]);
            }
        }
    }

    public void log(int level, String tag, String msg, Throwable tr) {
        LogDelegator d = delegator;
        if (d == null) {
            synchronized (cache) {
                // Checked again under the lock, because the delegator may have been set after the
                // volatile read above.
                if (delegator == null) {
                    if (cache.size() < MAX_CACHE) {
                        cache.add(new Object[]{level, tag, msg, tr});
                    }
                    Log.println(level, tag, tr == null ? msg : msg + "\n" + Log.getStackTraceString(tr));
                    return;
                }
                d = delegator;
            }
        }
        d.log(level, tag, msg, tr);
    }
}
