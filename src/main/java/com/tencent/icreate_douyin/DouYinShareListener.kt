/*
 * Share result; onSuccess receives the shareId given to douYinShareVideo, or null when none was
 * given.
 */
package com.tencent.icreate_douyin

interface DouYinShareListener {
    fun onSuccess(sessionId: String?)
    fun onFailed(errCode: Int, errMsg: String?)
    fun onCancel(msg: String?)
}
