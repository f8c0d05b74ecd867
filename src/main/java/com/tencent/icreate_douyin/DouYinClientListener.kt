/*
 * The callback DouYinShare keeps while a share is pending, mapped onto the caller's
 * DouYinShareListener.
 */
package com.tencent.icreate_douyin

/**
 * The share result as DouYinCallActivity hands it on.
 */
interface DouYinClientListener {
    fun onSuccess()
    fun onCancel(msg: String?)
    fun onFailed(errCode: Int, errMsg: String?)
}
