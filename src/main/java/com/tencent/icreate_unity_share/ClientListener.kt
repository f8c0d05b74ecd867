/*
 * One method per share outcome; a failure carries a numeric code and a nullable message.
 */
package com.tencent.icreate_unity_share

/**
 * Outcome of a share into another app.
 */
interface ClientListener {
    fun onSuccess()
    fun onFailed(errCode: Int, errMsg: String?)
    fun onCancel(msg: String?)
}
