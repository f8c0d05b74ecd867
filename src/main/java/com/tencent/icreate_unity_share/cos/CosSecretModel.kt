/*
 * Parsed upload credentials. token may be null, and startTime and expiredTime bound the keys'
 * validity.
 */
package com.tencent.icreate_unity_share.cos

/**
 * Answer of iproxy/api/upload_cosSign: temporary COS keys, their time window (s) and the key prefix.
 */
data class CosSecretModel(
    val credentials: Credentials,
    val startTime: Long,
    val expiredTime: Long,
    val path: String
) {
    data class Credentials(val tmpSecretId: String, val tmpSecretKey: String, val token: String?)
}
