/*
 * Truncates milliseconds to whole seconds: 1999 gives 1, and -1999 gives -1.
 */
package com.tencent.icreate_network.utils

object TimeUtils {
    fun msToS(ms: Long): Long = ms / 1000
}
