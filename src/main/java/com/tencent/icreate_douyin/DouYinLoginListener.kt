/*
 * Sign-in result that douYinAuthorize keeps in DouYinShare.loginListener; onFailed gets the
 * request's state back.
 */
package com.tencent.icreate_douyin

interface DouYinLoginListener {
    fun onSuccess(code: String)
    fun onFailed(state: String?, errCode: Int, errMsg: String?)
    fun onCancel()
}
