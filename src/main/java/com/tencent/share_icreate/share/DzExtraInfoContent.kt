/*
 * Mutable data holder of a Long duration plus width, height and orientation integers, also marked
 * @Keep.
 */
package com.tencent.share_icreate.share

import androidx.annotation.Keep

@Keep
data class DzExtraInfoContent(
    var duration: Long,
    var height: Int,
    var orientation: Int,
    var width: Int
)
