/*
 * Immutable data holder that pairs a numeric error code with its message text.
 */
package com.tencent.share_icreate.highlight

data class ErrorForUnity(
    val code: Int,
    val message: String
)
