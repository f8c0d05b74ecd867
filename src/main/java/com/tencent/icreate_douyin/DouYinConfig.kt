/*
 * Holds the client key, which is "" until set; douYinInit reads it, so it must be set first.
 */
package com.tencent.icreate_douyin

object DouYinConfig {
    var clientKey: String = ""
        private set

    fun setClientKey(key: String) {
        clientKey = key
    }
}
