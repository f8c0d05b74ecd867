/*
 * Carries an identifier and value pair back to the UE side. sendMessageOk sends a value unchanged
 * with status true. sendMessageError wraps a code and message in ErrorForUnity, serialises it with
 * GsonUtils and sends it with status false. Both end in sendUE, whose Runnable, given to
 * ThreadUtils.runInMainThread, picks the UeApi callback by identifier.
 */
package com.tencent.share_icreate.unity

import com.tencent.icreate_network.utils.GsonUtils
import com.tencent.icreate_network.utils.thread.ThreadUtils
import com.tencent.share_icreate.UeApi
import com.tencent.share_icreate.highlight.ErrorForUnity
import com.tencent.share_icreate.utils.Logger

data class CallbackPayload(
    val identifier: String,
    val value: String
) {

    companion object {

        fun sendMessageError(identifier: String, code: Int, errorString: String) {
            val errorForUnity = ErrorForUnity(code, errorString)
            val errorJson = GsonUtils.obj2Json(errorForUnity)
            // A null serialisation result becomes an empty string, so the UE callback receives a
            // non-null value even when the error object cannot be serialised.
            CallbackPayload(identifier, errorJson ?: "").sendUE(false)
        }

        fun sendMessageOk(identifier: String, value: String) {
            CallbackPayload(identifier, value).sendUE(true)
        }

        private const val KEY_CREATE_SDK = "AICreateSDK"
        private const val NAME_API_OK = "OnApiOk"
        private const val NAME_API_ERROR = "OnApiError"
    }

    private fun generatePayloadJson(): String {
        return GsonUtils.obj2Json(this) ?: ""
    }

    fun sendUE(status: Boolean) {
        Logger.d("CallbackPayload Sending to UE: ${this.identifier}, value: ${this.value}")

        ThreadUtils.runInMainThread(object : Runnable {
            override fun run() {
                try {
                    Logger.d("CallbackPayload2 Sending to UE: ${this@CallbackPayload.identifier}, value: ${this@CallbackPayload.value}")
                    // Only authorize_platform, publish_video and share_video reach UeApi;
                    // setup_success and any unknown identifier do nothing, and any throwable
                    // thrown by a callback is logged rather than propagated.
                    when (identifier) {
                        "setup_success" -> {// skd初始化成功
                        }
                        "authorize_platform" -> {// 平台登录（授权）
                            UeApi.onAuthorizePlatformCompleted(status, this@CallbackPayload.value)
                        }
                        "publish_video" -> {// 视频发布
                            UeApi.onPublishVideoCompleted(status, this@CallbackPayload.value)
                        }
                        "share_video" -> {
                            UeApi.onShareVideoCompleted(status, this@CallbackPayload.value)
                        }
                    }
                } catch (throwable: Throwable) {
                    Logger.e("CallbackPayload Sending to UE error: $throwable")
                }
            }
        })


    }

}
