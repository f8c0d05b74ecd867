/*
 * Forwards debug and error messages to android.util.Log under a fixed default tag, or under a tag
 * the caller passes.
 */
package com.tencent.share_icreate.utils

import android.util.Log

object Logger {
    private const val TAG = "ShareICreate"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
