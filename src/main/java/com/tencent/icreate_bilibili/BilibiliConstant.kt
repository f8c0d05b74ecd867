/*
 * Holds the client key, which is "" until setClientKey runs; authBilibili reads it on each call.
 */
package com.tencent.icreate_bilibili

object BilibiliConstant {
    var clientKey: String = ""
        private set

    fun setClientKey(key: String) {
        clientKey = key
    }
}
