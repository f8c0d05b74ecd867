/*
 * Lazily creates one shared executor behind a double-checked singleton; callers hand it Runnables
 * through executeRunnable.
 */
package com.tencent.slugsdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One pool for the SDK's background work (requests); idle threads end after 30 s.
 */
public class ThreadPoolManager {
    private static final String TAG = "ThreadPoolManager";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile ThreadPoolManager instance;
    private final ExecutorService pool;

    private ThreadPoolManager() {
        // At most four threads with an unbounded queue, so extra tasks wait instead of being
        // rejected.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                r -> {
                    Thread t = new Thread(r, "SlugSDK-pool");
                    // Daemon threads don't keep the JVM alive.
                    t.setDaemon(true);
                    return t;
                });
        // Lets even the four core threads end after 30 s idle, so an unused pool holds no threads.
        executor.allowCoreThreadTimeOut(true);
        pool = executor;
    }

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    public void executeRunnable(Runnable runnable) {
        try {
            pool.execute(runnable);
        } catch (Exception e) {
            // A rejected task is only logged, so the caller gets no sign that it will never run.
            SlugLog.e(TAG, e);
        }
    }
}
