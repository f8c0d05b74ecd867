/*
 * Result of XhsShare.shareVideo; a success carries the SDK's session id, which may be null.
 */
package com.tencent.icreate_xhs

interface XhsClientListener {
    fun onSuccess(sessionId: String?)
    fun onFailed(errCode: Int, errMsg: String?)
    fun onCancel(msg: String?)
}
