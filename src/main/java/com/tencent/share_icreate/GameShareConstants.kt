/*
 * Command strings passed between Unity and native code; ShareICreator tags its error callbacks
 * with the share, publish and authorize constants.
 */
package com.tencent.share_icreate

object GameShareConstants {
    /**
     * 以下参数Unity与原生交互时使用
     */

    /*Unity请求分享视频的指令*/
    const val SHARE_VIDEO = "share_video"

    /*Unity请求发布视频的指令*/
    const val PUBLISH_VIDEO = "publish_video"

    /*Unity请求授权的指令*/
    const val AUTHORIZE_PLATFORM = "authorize_platform"

    const val SETUP_SUCCESS = "setup_success"
}
