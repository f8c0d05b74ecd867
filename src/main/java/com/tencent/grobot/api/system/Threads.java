/*
 * Lazily creates and hands out a shared main-thread handler, a single background HandlerThread and
 * a cached pool for network work.
 */
package com.tencent.grobot.api.system;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The threads the SDK posts to: the main thread, one background thread and the network pool.
 */
public final class Threads {
    private static volatile Handler sMain;
    private static volatile Handler sBg;
    /**
     * The cached pool starts a thread per concurrent task and reuses idle ones. Daemon threads
     * don't keep the JVM alive.
     */
    private static final ExecutorService sNetwork = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "grobot-net");
        t.setDaemon(true);
        return t;
    });

    private Threads() {
    }

    public static Handler mainThread() {
        if (sMain == null) {
            sMain = new Handler(Looper.getMainLooper());
        }
        return sMain;
    }

    /**
     * Synchronized so that concurrent first calls start only one HandlerThread. getLooper blocks
     * until that thread's looper exists, and work posted here runs in order on that one thread.
     */
    public static synchronized Handler bgThread() {
        if (sBg == null) {
            HandlerThread thread = new HandlerThread("grobot-bg");
            thread.setDaemon(true);
            thread.start();
            sBg = new Handler(thread.getLooper());
        }
        return sBg;
    }

    public static ExecutorService networkExecutor() {
        return sNetwork;
    }
}
