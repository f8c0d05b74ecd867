/*
 * Holds one share result, which ShareHelper reads to notify listeners and report it.
 */
package com.tencent.icreate_unity_share

data class CallBackInfo(
    var sharePlatform: String = "",
    var publishState: String? = "1",
    var shareId: String? = "",
    var mediaType:Int = 0,
    var errCode:Int = 0,
    var errMsg:String? = "",
)
