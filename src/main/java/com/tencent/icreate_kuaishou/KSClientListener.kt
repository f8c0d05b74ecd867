/*
 * Receives the outcome of a share: success, cancellation with a message, or failure with a code
 * and message.
 */
package com.tencent.icreate_kuaishou

interface KSClientListener {
    fun onSuccess()
    fun onCancel(msg: String)
    fun onFailed(errCode: Int, errMsg: String)
}
