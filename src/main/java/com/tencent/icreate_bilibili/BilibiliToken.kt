/*
 * Holds only the listener that authBilibili reports the sign-in code, or its failure, to.
 */
package com.tencent.icreate_bilibili

object BilibiliToken {
    /** The OAuth code of a Bilibili sign-in, or why there is none. */
    interface BilibiliCodeUpdateListener {
        fun onCodeUpdate(authCode: String)
        fun onFailed(code: Int, msg: String)
    }
}
