/*
 * Contract for the SDK entry points: sharing, publishing, platform authorization, upload and
 * toasts, where each operation carries an identifier string that tags its result; ShareICreateKit
 * implements it.
 */
package com.tencent.share_icreate

interface IICreateInterface {
    fun isEnable(): Boolean
    fun setupSDK(appId: String?, callbackInterface: IAICreateAppInterface? = null)
    fun shareVideo(platform: String, shareVideoContent: String?, identifier: String)
    fun publishVideo(sharePlatformAccount: String?, shareVideoContent: String?, identifier: String)
    fun authorizePlatform(request: Int, platform: String, paramsJsonString: String?, identifier: String)
    fun uploadFile(videoPath: String, identifier: String)
    fun showToast(title: String)
}
