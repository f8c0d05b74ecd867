/*
 * Runs work on the Android main thread through a single Handler bound to the main Looper, which is
 * shared as one instance.
 */
package ifd.dod.dod.thread;

import android.os.Handler;
import android.os.Looper;

import accel.sdk.core.common.ThreadChecker;

public class MainThreadPoster implements RunnablePoster {

    private final Handler handler;

    private static final MainThreadPoster INSTANCE = new MainThreadPoster();

    private MainThreadPoster() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static RunnablePoster getInstance() {
        return INSTANCE;
    }

    /**
     * 在主线程中执行Runnable
     * @param r Runnable
     */
    public static void runOnMainThread(Runnable r) {
        // On the main thread the runnable runs right away, before this method returns. On any
        // other thread it is queued and runs later.
        if (ThreadChecker.isMainThread()) {
            r.run();
        } else {
            INSTANCE.post(r);
        }
    }

    @Override
    public boolean post(Runnable r) {
        // Handler.post returns false when the main looper is no longer accepting messages.
        return handler.post(r);
    }

    @Override
    public boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }
}
