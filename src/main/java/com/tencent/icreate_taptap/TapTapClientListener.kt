/*
 * Result of TapTapShare.shareImage, reported as success, failure with code and message, or cancel.
 */
package com.tencent.icreate_taptap

interface TapTapClientListener {
    fun onSuccess()
    fun onFailed(errCode: Int, errMsg: String?)
    fun onCancel(msg: String?)
}
