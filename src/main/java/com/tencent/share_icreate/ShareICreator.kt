/*
 * Public facade the host calls to set up the SDK and to share, publish or authorize on a platform.
 * setupWithAppID runs once and hands SetupSDK a callback that reads the login user from UeApi. The
 * three operations delegate to ShareHelper and turn exceptions into error callbacks with code
 * -205, tagged by the matching GameShareConstants command. Sharing and publishing are handed to
 * ThreadUtils.runInMainThread, while authorization runs on the caller's thread.
 */
package com.tencent.share_icreate

import android.app.Activity
import android.app.Application

import com.tencent.icreate_network.utils.thread.ThreadUtils
import com.tencent.share_icreate.config.SetupSDK
import com.tencent.share_icreate.share.ShareHelper
import com.tencent.share_icreate.unity.CallbackPayload
import com.tencent.share_icreate.utils.Logger

object ShareICreator {
    private const val TAG = "ShareICreator"
    /**
     * Set once by setupWithAppID and never reset, so later setup calls return early.
     */
    private var hasInit: Boolean = false
    private var application: Application? = null

    /**
     * 分享视频接口
     *
     * @param activity 分享视频使用的Activity
     * @param platform 分享的渠道
     * @param shareVideoContent 分享视频内容 (json格式)
     *
     */
    fun shareVideo(activity: Activity, platform: String, shareVideoContent: String?) {
        Logger.d("shareVideo platform is $platform, shareVideoContent is $shareVideoContent")
        // The try sits inside the posted block, so failures in ShareHelper are caught there and
        // reported through CallbackPayload rather than thrown to the caller.
        ThreadUtils.runInMainThread {
            try {
                ShareHelper.shareVideo(activity, platform, shareVideoContent, GameShareConstants.SHARE_VIDEO)
            } catch (e: ClassNotFoundException) {
                Logger.d("class not found ${e.message}")
            } catch (e: Exception) {
                CallbackPayload.sendMessageError(
                    GameShareConstants.SHARE_VIDEO,
                    -205,
                    "shareVideoContent is not json"
                )
            }
        }
    }

    /**
     * 发布视频接口
     *
     * @param activity Activity
     * @param sharePlatformAccount 上传视频的平台
     * @param shareVideoContent 分享视频内容 (json格式)
     */
    fun publishVideo(
        activity: Activity,
        sharePlatformAccount: String?,
        shareVideoContent: String?
    ) {
        Logger.d(
            "publishVideo sharePlatformAccount is $sharePlatformAccount, shareVideoContent is $shareVideoContent"
        )
        ThreadUtils.runInMainThread {
            try {
                ShareHelper.publishVideo(
                    activity,
                    sharePlatformAccount,
                    shareVideoContent,
                    GameShareConstants.PUBLISH_VIDEO
                )
            } catch (e: Exception) {
                CallbackPayload.sendMessageError(
                    GameShareConstants.PUBLISH_VIDEO,
                    -205,
                    "shareVideoContent is not json"
                )
            }
        }
    }

    /**
     * 平台授权接口
     *
     * @param activity Activity
     * @param request 请求类型
     * @param platform 平台
     * @param paramsJsonString 参数
     */
    fun authorizePlatform(
        activity: Activity,
        request: Int,
        platform: String,
        paramsJsonString: String?
    ) {
        Logger.d(
            "authorizePlatform request is $request, platform is $platform, paramsJsonString is $paramsJsonString"
        )
        // Unlike the share and publish calls, no thread switch happens here, and every exception,
        // missing classes included, both logs and sends the -205 error.
        try {
            ShareHelper.authorizePlatform(
                activity,
                request,
                platform,
                paramsJsonString,
                GameShareConstants.AUTHORIZE_PLATFORM
            )
        } catch (e: Exception) {
            Logger.d("class not found ${e.message}")
            CallbackPayload.sendMessageError(
                GameShareConstants.AUTHORIZE_PLATFORM,
                -205,
                "shareVideoContent is not json"
            )
        }
    }

    fun setupWithAppID(activity: Activity, appId: String) {
        Logger.d(TAG, "start setupWithAppID")
        if (hasInit) {
            Logger.d(TAG, "ShareICreator has init.")
            return
        }
        application = activity.application
        // Marked before SetupSDK.init runs, so if init throws, a retry still hits the early return
        // above.
        hasInit = true
        Logger.d("user id is ${UeApi.getLoginUserID()}, user type ${UeApi.getLoginUserType()}")
        // The callback reads UeApi on every query, so ICreatorCallback reflects the current login
        // rather than the values logged above.
        SetupSDK.init(
            activity,
            appId,
            object : IAICreateAppInterface {
                override fun loginUserType(): String? = UeApi.getLoginUserType()
                override fun loginUserID(): String? = UeApi.getLoginUserID()
            }
        )
    }


}
