/*
 * Error record tied to an interface identifier, which can be serialized to JSON through GsonUtils.
 */
package com.tencent.share_icreate.highlight

import com.tencent.icreate_network.utils.GsonUtils

data class UErrorPayload(
    /**用来定位接口的ID */
    val identifier: String,
    /** 错误码 */
    val code: Int,
    /** 错误字符串描述 */
    val errorString: String
) {
    /**
     * Returns an empty string when obj2Json yields null, so callers always receive a non-null
     * String.
     */
    fun toJson() = GsonUtils.obj2Json(this) ?: ""
}
