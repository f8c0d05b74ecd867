/*
 * Builds the request identity and its sign. encrypt hashes the fields, t and key into 32 lowercase
 * hex characters, and createParams lists the same fields in order plus t and the sign.
 */
package com.tencent.icreate_network.entity

import java.security.MessageDigest

/**
 * Who makes the requests. The sign is the MD5 of the identity fields, the time (when sent) and the key.
 */
class AuthEntity(
    val biz: Int,
    val openId: String,
    val source: String,
    val userType: Int,
    val deviceId: String
) {
    private fun identity() = "biz=$biz&openid=$openId&source=$source&user_type=$userType&device_id=$deviceId"

    fun encryptNoT(key: String): String = md5("${identity()}&key=$key")

    /**
     * The t given here must match the one later given to createParams.
     */
    fun encrypt(key: String, t: Long): String = md5("${identity()}&t=$t&key=$key")

    fun createParams(t: Long, sign: String): MutableMap<String, Any> = linkedMapOf(
        "biz" to biz, "openid" to openId, "source" to source, "user_type" to userType,
        "device_id" to deviceId, "t" to t, "sign" to sign
    )

    private fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
