/*
 * Moves work to the main thread or to one shared background pool. Both the Handler and the pool
 * are created lazily on first use.
 */
package com.tencent.icreate_network.utils.thread

import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit

object ThreadUtils {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val pool: PriorityExecutorService by lazy { PriorityThreadPoolExecutor(2, 30, TimeUnit.SECONDS) }

    /** Runs at once when on the main thread, else posts there. */
    fun runInMainThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }

    /**
     * Tasks given no priority run as NORMAL.
     */
    fun runInBackground(runnable: Runnable, priority: Priority = Priority.NORMAL) {
        pool.execute(runnable, priority)
    }
}
