/*
 * Implements the SDK interface: each operation writes a debug log line through log, and isEnable
 * mirrors the flag that SetupSDK.parseConfig copies from the fetched configuration.
 */
package com.tencent.share_icreate

import android.app.Activity
import android.util.Log

import com.tencent.share_icreate.config.GlobalConfig
import com.tencent.share_icreate.unity.CallbackPayload

class ShareICreateKit: IICreateInterface {

    companion object {
        /**
         * Log tag that log uses for every message from this class.
         */
        const val TAG = "ICreateSdk"
    }

    private var mActivity: Activity? = null

    /**
     * Reads the global flag live, so it is true until a fetched configuration turns it off, and it
     * follows any later fetches.
     */
    override fun isEnable(): Boolean = GlobalConfig.isEnableSDK
    override fun setupSDK(appId: String?, callbackInterface: IAICreateAppInterface?) {
        log("call setupSDK")
    }

    override fun shareVideo(platform: String, shareVideoContent: String?, identifier: String) {
        log("call shareVideo")
    }

    override fun publishVideo(
        sharePlatformAccount: String?,
        shareVideoContent: String?,
        identifier: String
    ) {
        log("call publishVideo")
    }

    override fun authorizePlatform(
        request: Int,
        platform: String,
        paramsJsonString: String?,
        identifier: String
    ) {
        log("call authorizePlatform")
    }

    override fun uploadFile(videoPath: String, identifier: String) {
        log("call uploadFile")
    }

    override fun showToast(title: String) {
    }

    private fun checkSDKEnable(identifier: String?, function: () -> Unit){
        if (GlobalConfig.isEnableSDK){
            function.invoke()
        }else{
            identifier?.let { CallbackPayload.sendMessageError(it, -409, "ICreate highlight SDK is disable.") }
            log("ICreate highlight SDK is disable.")
        }
    }

    /**
     * Prefixes every message with "Unity:" and appends the SDK version text under the ICreateSdk
     * tag; returns the result of Log.d.
     */
    private fun log(msg: String): Int {
        return Log.d(TAG, "Unity: $msg icreate sdk version 0.3.4")
    }

    fun setMainActivity(activity: Activity){
        mActivity = activity
    }

}
