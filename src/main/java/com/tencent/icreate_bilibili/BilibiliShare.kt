/*
 * Starts a BiliOAuth sign-in with the client key read at call time. onCode is forwarded to
 * onCodeUpdate and onError to onFailed.
 */
package com.tencent.icreate_bilibili

import android.app.Activity
import com.bilibili.open.BiliOAuth

object BilibiliShare {
    fun authBilibili(activity: Activity, listener: BilibiliToken.BilibiliCodeUpdateListener) {
        BiliOAuth.authorize(activity, BilibiliConstant.clientKey, object : BiliOAuth.Callback {
            override fun onCode(code: String) = listener.onCodeUpdate(code)
            override fun onError(code: Int, msg: String) = listener.onFailed(code, msg)
        })
    }
}
