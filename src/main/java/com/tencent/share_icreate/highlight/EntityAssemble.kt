/*
 * Maps an Int to a CreationRequest by its position in values(), not by value: 2 gives MULTI_VIDEO,
 * and 0, 7 or -999 give UNKNOWN.
 */
package com.tencent.share_icreate.highlight

// 扩展函数实现 Int 类型转换成 CreationRequest 类型
fun Int.toCreationRequest(): CreationRequest {
    val enums = CreationRequest.values()
    // The range check keeps the array index in bounds, so any out-of-range number falls back to
    // UNKNOWN instead of throwing.
    return if (this in 0 until enums.size) {
        enums[this]
    } else {
        CreationRequest.UNKNOWN
    }
}
