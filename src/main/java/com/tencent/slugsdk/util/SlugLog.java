/*
 * Wraps android.util.Log so that logcat can filter every SDK line by one tag; e.g. i("X", "hi")
 * logs "X: hi" under "SlugSDK".
 */
package com.tencent.slugsdk.util;

import android.util.Log;

/**
 * SDK logging, all under the "SlugSDK" tag with the caller's tag in front of the message.
 */
public class SlugLog {
    private static final String TAG = "SlugSDK";

    public static void v(String tag, String msg) {
        Log.v(TAG, tag + ": " + msg);
    }

    public static void d(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }

    public static void i(String tag, String msg) {
        Log.i(TAG, tag + ": " + msg);
    }

    public static void w(String tag, String msg) {
        Log.w(TAG, tag + ": " + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }

    /**
     * Also passes the throwable, so the stack trace follows the message.
     */
    public static void e(String tag, Throwable e) {
        Log.e(TAG, tag + ": " + e, e);
    }
}
