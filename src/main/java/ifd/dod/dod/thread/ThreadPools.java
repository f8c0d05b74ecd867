/*
 * Creates one shared cached thread pool on first use, under the class lock. runAsync hands each
 * task to that pool.
 */
package ifd.dod.dod.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadPools {

    private static Executor pool;

    public synchronized static Executor getPool() {
        if (pool == null) {
            pool = Executors.newCachedThreadPool();
        }
        return pool;
    }

    public static void runAsync(Runnable r) {
        getPool().execute(r);
    }
}
