package app.looper;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicInteger;

public class MethodHandler {
    private static volatile LooperHandler handler;
    public static volatile boolean quitEnabled = false;

    static {
        HandlerThread th = new HandlerThread("MethodHandler");
        th.start();
        handler = new LooperHandler(th.getLooper());
    }

    synchronized public static void runOnLooper(Runnable runnable) {
        if (handler == null) {
            Log.i("DalvolinData", "no need looper, call method now.");
            runnable.run();
            return;
        }

        handler.pending.incrementAndGet();
        handler.post(runnable);
    }

    synchronized public static boolean isLooperEmpty() {
        if (handler == null) {
            return true;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // MessageQueue.isIdle exists only from API 23, so older devices always report busy
                // and work keeps going through the looper. A message taken for running has already
                // left the queue, so the handler's own count of unfinished messages is needed too.
                if (handler.getLooper().getQueue().isIdle() && !handler.isDispatching()) {
                    quitLooper();
                    return true;
                }
            }
        }
        catch (Exception e) {
            Log.e("DalvolinData", "isLooperEmpty error", e);
        }
        return false;
    }

    synchronized public static void quitLooper() {
        if (handler == null) {
            return;
        }
        
        // When quitting is disabled the looper stays alive, but isLooperEmpty still reports it as
        // empty.
        if (!quitEnabled) {
            return;
        }

        try {
            handler.getLooper().quit();
        }
        catch (Exception e) {
            Log.e("DalvolinData", "quit error", e);
        }
        // From here on, runOnLooper runs tasks on the caller's thread, because nothing creates a
        // new looper.
        handler = null;
    }

    /**
     * If the looper has no more tasks, runs the runnable on the calling thread;
     * otherwise posts it to the looper.
     */
    synchronized public static void runIfIdle(Runnable runnable) {
        if (isLooperEmpty()) {
            Log.i("DalvolinData", "looper is empty, call method now.");
            runnable.run();
        }
        else {
            runOnLooper(runnable);
        }
    }

    private static class LooperHandler extends Handler {
        // Messages posted and not yet finished, counted from the post so that one the looper has
        // taken but not yet dispatched still counts.
        private final AtomicInteger pending = new AtomicInteger();

        public LooperHandler(Looper looper) {
            super(looper);
        }

        public boolean isDispatching() {
            return pending.get() > 0;
        }

        @Override
        public void dispatchMessage(@NonNull Message msg) {
            // The message counts as in progress until it has run, for isLooperEmpty.
            try {
                super.dispatchMessage(msg);
            }
            finally {
                pending.decrementAndGet();
            }
        }
    }

}
