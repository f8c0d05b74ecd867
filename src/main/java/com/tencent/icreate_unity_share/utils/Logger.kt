/*
 * Sends debug and error lines to android.util.Log under one fixed tag, or under a caller's tag for
 * errors.
 */
package com.tencent.icreate_unity_share.utils

import android.util.Log

object Logger {
    private const val TAG = "ICreateShare"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
