/*
 * Sign-in result: an auth code on success, or the request's state with an error code and message.
 */
package com.tencent.icreate_kuaishou

interface KSLoginListener {
    fun onSuccess(code: String)
    fun onFailed(state: String?, errCode: Int, errMsg: String?)
    fun onCancel()
}
