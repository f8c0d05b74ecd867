/*
 * Hands image paths to TapShareApi with params["shortTitle"] as text, or null when it is absent.
 */
package com.tencent.icreate_taptap

import android.app.Activity
import com.taptap.sdk.TapShareApi

object TapTapShare {
    fun shareImage(activity: Activity, paths: ArrayList<String>, params: MutableMap<String, Any?>, listener: TapTapClientListener) {
        TapShareApi.share(activity, paths, params["shortTitle"]?.toString(), object : TapShareApi.Callback {
            override fun onResult(code: Int, msg: String?) {
                // Code 0 means success; any other code goes to onFailed with the SDK's message.
                if (code == 0) listener.onSuccess() else listener.onFailed(code, msg)
            }
        })
    }
}
