/*
 * Logs every message at info level through android.util.Log.
 */
package accel.sdk.common;

import android.util.Log;

public class Logger {

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
