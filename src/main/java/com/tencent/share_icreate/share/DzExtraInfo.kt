/*
 * Mutable data holder of seven String fields, all of which can be reassigned after construction.
 */
package com.tencent.share_icreate.share

import androidx.annotation.Keep

@Keep
data class DzExtraInfo(
    var appid: String,
    var content: String,
    var extInfo: String,
    var gopenid: String,
    var partition: String,
    var roleID: String,
    var text: String
)
