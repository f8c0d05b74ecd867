/*
 * True only when called on the thread that runs Android's main looper.
 */
package accel.sdk.core.common;

import android.os.Looper;

public class ThreadChecker {

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
