/*
 * Hands video paths to XhsShareApi with the stored key and params["shortTitle"] as text. Code 0
 * goes to onSuccess with the session id, and any other code to onFailed.
 */
package com.tencent.icreate_xhs

import android.app.Activity
import com.xingin.xhs.open.XhsShareApi

object XhsShare {
    /**
     * Set by setXhsAppKey and read by every later shareVideo.
     */
    private var appKey = ""

    fun setXhsAppKey(key: String) {
        appKey = key
    }

    fun shareVideo(activity: Activity, paths: ArrayList<String>, params: MutableMap<String, Any?>, listener: XhsClientListener) {
        XhsShareApi.share(activity, appKey, paths, params["shortTitle"]?.toString(), object : XhsShareApi.Callback {
            override fun onResult(code: Int, sessionId: String?, msg: String?) {
                if (code == 0) listener.onSuccess(sessionId) else listener.onFailed(code, msg)
            }
        })
    }
}
