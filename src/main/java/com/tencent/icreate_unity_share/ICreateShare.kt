/*
 * Routes video sharing, account binding, account query and unbind, and video publishing to
 * per-platform SDK wrappers and the ShareRequest network layer. initShare resets a cache folder
 * and stores a ShareInitInterface, which bindAccount later reads for the account and bind data.
 * shareVideo validates its input, checks that the target app is installed and requests a share id
 * from the server. Whether or not that request succeeds, it then calls innerShareVideo, which
 * picks the platform SDK by name and turns each SDK callback into a CallBackInfo. publishVideo
 * chains two uploads and a publish request, with any failure going to the same onFail.
 */
package com.tencent.icreate_unity_share

import android.app.Activity
import android.content.Context
import com.tencent.icreate_bilibili.BilibiliConstant
import com.tencent.icreate_bilibili.BilibiliShare
import com.tencent.icreate_bilibili.BilibiliToken
import com.tencent.icreate_douyin.DouYinConfig
import com.tencent.icreate_douyin.DouYinLoginListener
import com.tencent.icreate_douyin.DouYinShare
import com.tencent.icreate_douyin.DouYinShareListener
import com.tencent.icreate_kuaishou.KSClientListener
import com.tencent.icreate_kuaishou.KSLoginListener
import com.tencent.icreate_kuaishou.KuaiShouShare
import com.tencent.icreate_network.utils.GsonUtils
import com.tencent.icreate_taptap.TapTapClientListener
import com.tencent.icreate_taptap.TapTapShare
import com.tencent.icreate_unity_share.cos.CosManger
import com.tencent.icreate_unity_share.entity.ShareInfoData
import com.tencent.icreate_unity_share.entity.SharePlatformAccount
import com.tencent.icreate_unity_share.network.ShareRequest
import com.tencent.icreate_unity_share.utils.AppUtils
import com.tencent.icreate_unity_share.utils.DirectoryUtil
import com.tencent.icreate_unity_share.utils.Logger
import com.tencent.icreate_xhs.XhsClientListener
import com.tencent.icreate_xhs.XhsShare
import java.io.File
import java.util.ArrayList

/**
 * Singleton, so shareInterface and the configured keys are shared by every caller in the process.
 */
object ICreateShare {
    /**
     * Stays null until initShare runs; bindAccount reads it through a safe call, so binding
     * without init sends a null shareInfo to requestBindCode.
     */
    var shareInterface: ShareInitInterface? = null

    fun initShare(activity: Activity, init: ShareInitInterface) {
        // Every call wipes and recreates the cache folder, so files left there by an earlier
        // session are gone once init returns.
        createShareDirs(activity.baseContext)
        shareInterface = init
    }

    private fun createShareDirs(context: Context) {
        // The folder is "iCreateShare" under the app cache dir. An existing folder is deleted with
        // its contents and then recreated empty.
        val file = File(context.cacheDir.absolutePath + File.separator + "iCreateShare")
        if (file.exists()) {
            DirectoryUtil.deleteDirectory(file)
        }
        file.mkdir()
    }

    /**
     * 初始化抖音sdk
     */
    fun initDouYin(activity: Activity) {
        DouYinShare.douYinInit(activity.application)
    }

    /**
     * 初始化快手sdk
     */
    fun initKuaiShou(activity: Activity) {
        KuaiShouShare.init(activity.application)
    }

    /**
     * 设置分享sdk申请的clientKey
     * @param bilibiliClientKey bilibili client key
     * @param douYinClientKey 抖音 client key
     */
    fun setShareClientKey(bilibiliClientKey: String, douYinClientKey: String) {
        // This overload leaves the Xiaohongshu key at whatever was set before; the three-argument
        // overload also sets it.
        BilibiliConstant.setClientKey(bilibiliClientKey)
        DouYinConfig.setClientKey(douYinClientKey)
    }

    /**
     * 设置分享sdk申请的clientKey
     * @param bilibiliClientKey bilibili client key
     * @param douYinClientKey 抖音 client key
     * @param xhsClientKey 小红书 client key
     */
    fun setShareClientKey(bilibiliClientKey: String, douYinClientKey: String, xhsClientKey: String) {
        BilibiliConstant.setClientKey(bilibiliClientKey)
        DouYinConfig.setClientKey(douYinClientKey)
        XhsShare.setXhsAppKey(xhsClientKey)
    }

    //创建分享流程并触发跳转
    internal fun innerShareVideo(
        activity: Activity,
        sharePlatform: String,
        videoPaths: ArrayList<String>,
        params: MutableMap<String, Any?>,
        listener: ClientListener
    ) {
        // One CallBackInfo is built per share and filled in by whichever callback fires. shareId
        // is read from params, so when requestShareId failed the key is absent and toString()
        // yields the string "null".
        val callBackInfo = CallBackInfo()
        callBackInfo.sharePlatform = sharePlatform
        callBackInfo.shareId = params["shareId"].toString()
        // mediaType "1" becomes 1; a missing or non-numeric value such as "abc" becomes 0.
        callBackInfo.mediaType = params["mediaType"].toString().toIntOrNull() ?: 0
        // Platform names must match these strings exactly. Any other name fails at once with -201
        // through listener.onFailed directly, bypassing ShareHelper and CallBackInfo.
        when (sharePlatform) {
            "SharePlatformDouyin" -> {
                DouYinShare.douYinShareVideo(
                    activity, videoPaths, params, object : DouYinShareListener {
                        override fun onSuccess(sessionId: String?) {
                            // The publishState codes are the same in every branch: "1" success,
                            // "2" failure, "3" cancel. Only failures set errCode; cancels carry
                            // just a message.
                            callBackInfo.publishState = "1"
                            ShareHelper.callListener(listener, callBackInfo)
                        }

                        override fun onFailed(errCode: Int, errMsg: String?) {
                            callBackInfo.publishState = "2"
                            callBackInfo.errCode = errCode
                            callBackInfo.errMsg = errMsg
                            ShareHelper.callListener(listener, callBackInfo)
                        }

                        override fun onCancel(msg: String?) {
                            callBackInfo.publishState = "3"
                            callBackInfo.errMsg = msg
                            ShareHelper.callListener(listener, callBackInfo)
                        }
                    }
                )
            }

            "SharePlatformKuaishou" -> try {
                // This is the only branch wrapped in try. Only an exception thrown synchronously
                // by shareVideo reaches the catch; errors reported later come through the
                // listener.
                KuaiShouShare.shareVideo(activity, videoPaths, object : KSClientListener {
                    override fun onSuccess() {
                        callBackInfo.publishState = "1"
                        ShareHelper.callListener(listener, callBackInfo)
                    }

                    override fun onFailed(errCode: Int, errMsg: String) {
                        callBackInfo.publishState = "2"
                        callBackInfo.errCode = errCode
                        callBackInfo.errMsg = errMsg
                        ShareHelper.callListener(listener, callBackInfo)
                    }

                    override fun onCancel(msg: String) {
                        callBackInfo.publishState = "3"
                        callBackInfo.errMsg = msg
                        ShareHelper.callListener(listener, callBackInfo)
                    }
                })
            } catch (e: Exception) {
                // A video that can't be copied (no file extension, a write error) fails the share
                callBackInfo.publishState = "2"
                // -1 marks a local exception, as opposed to an error code reported by the SDK.
                callBackInfo.errCode = -1
                callBackInfo.errMsg = e.message
                ShareHelper.callListener(listener, callBackInfo)
            }

            "SharePlatformXhs" -> {
                XhsShare.shareVideo(activity, videoPaths, params, object : XhsClientListener {
                    override fun onSuccess(sessionId: String?) {
                        callBackInfo.publishState = "1"
                        ShareHelper.callListener(listener, callBackInfo)
                    }

                    override fun onFailed(errCode: Int, errMsg: String?) {
                        callBackInfo.publishState = "2"
                        callBackInfo.errCode = errCode
                        callBackInfo.errMsg = errMsg
                        ShareHelper.callListener(listener, callBackInfo)
                    }

                    override fun onCancel(msg: String?) {
                        callBackInfo.publishState = "3"
                        callBackInfo.errMsg = msg
                        ShareHelper.callListener(listener, callBackInfo)
                    }
                })
            }

            "SharePlatformTapTap" -> {
                // TapTap goes through shareImage, but it receives the same videoPaths list and
                // params as the other platforms.
                TapTapShare.shareImage(
                    activity, videoPaths, params, object : TapTapClientListener {
                        override fun onSuccess() {
                            callBackInfo.publishState = "1"
                            ShareHelper.callListener(listener, callBackInfo)
                        }

                        override fun onFailed(errCode: Int, errMsg: String?) {
                            callBackInfo.publishState = "2"
                            callBackInfo.errCode = errCode
                            callBackInfo.errMsg = errMsg
                            ShareHelper.callListener(listener, callBackInfo)
                        }

                        override fun onCancel(msg: String?) {
                            callBackInfo.publishState = "3"
                            callBackInfo.errMsg = msg
                            ShareHelper.callListener(listener, callBackInfo)
                        }

                    })
            }

            else -> {
                listener.onFailed(-201, "not support platform")
            }
        }
    }

    /**
     * 分享视频
     * @param activity 上下文
     * @param sharePlatform 需要分享的平台如：抖音,小红书,TapTap
     * @param videoPaths 视频本地路径
     * @param params 平台需要的分享参数
     * @param listener 分享结果监听
     */
    fun shareVideo(
        activity: Activity,
        sharePlatform: String,
        videoPaths: ArrayList<String>,
        params: MutableMap<String, Any?>,
        listener: ClientListener
    ) {
        // Both checks return before any network call. Empty input is reported first (-204), then a
        // missing app (-206).
        if (videoPaths.isEmpty() || params.isEmpty()) {
            listener.onFailed(
                -204,
                "shareVideoContent data error, videoPath or extraParams mast"
            )
            return
        }
        if (!AppUtils.checkInstall(activity, sharePlatform)) {
            listener.onFailed(-206, "not install share app")
            return
        }
        // A missing key gives the string "null". The value is handed to DouYinShare for every
        // platform, not only Douyin.
        val providerName = params["androidProviderName"].toString()
        Logger.d("androidProviderName is $providerName")
        DouYinShare.setProviderFileName(providerName)
        // tags stays null when no hashtags are given. Otherwise the value is serialized to JSON
        // and parsed back as a list of maps, so any JSON-serializable list of objects arrives in
        // one shape.
        var tags: List<HashMap<*, *>>? = null
        if (params["hashtags"] != null) {
            val hashtags = params["hashtags"]
            tags =
                GsonUtils.json2ObjList(GsonUtils.obj2Json(hashtags), HashMap::class.java)
        }
        // On success the id is written into the caller's params map, which innerShareVideo then
        // reads. The map is mutated in place, so a reused map keeps that shareId.
        ShareRequest.requestShareId(sharePlatform, params, tags, { shareId ->
            params["shareId"] = shareId
            innerShareVideo(activity, sharePlatform, videoPaths, params, listener)
        }, { code, msg ->
            //此处获取分享id失败不影响分享流程
            Logger.e("request share id error, code=$code, msg=$msg")
            innerShareVideo(activity, sharePlatform, videoPaths, params, listener)
        })
    }

    /**
     * 绑定授权账号
     * @param activity 上下文
     * @param bindPlatform 需要绑定的平台如：抖音,快手,BiliBili
     * @param permissions 需要的账号scope授权信息
     * @param onSuccess 绑定成功回调
     * @param onFail 绑定失败回调
     */
    fun bindAccount(
        activity: Activity?,
        bindPlatform: String,
        permissions: List<String>?,
        onSuccess: (result: HashMap<String, Any>) -> Unit,
        onFail: (code: Int, msg: String?) -> Unit
    ) {
        // Checks run in this order: null activity (-200), then install (-206). Both return before
        // shareInfo is read.
        if (activity == null) {
            onFail(-200, "activity is null")
            return
        }
        if (!AppUtils.checkInstall(activity, bindPlatform)) {
            onFail(-206, "not install share app")
            return
        }
        // A null shareInfo (no initShare) makes every channelCode and code assignment below a
        // no-op, and an empty account is passed to the SDK.
        val shareInfo = shareInterface?.shareInfo()
        when (bindPlatform) {
            "SharePlatformDouyin" -> {
                // channelCode is set before authorization starts. The same object gets the code in
                // onSuccess, so requestBindCode sends both together.
                shareInfo?.channelCode = "douyin"
                DouYinShare.douYinAuthorize(
                    activity,
                    shareInfo?.account ?: "",
                    permissions,
                    object : DouYinLoginListener {
                        override fun onSuccess(code: String) {
                            shareInfo?.code = code
                            ShareRequest.requestBindCode(shareInfo, onSuccess, onFail)
                        }

                        override fun onFailed(state: String?, errCode: Int, errMsg: String?) {
                            Logger.e("bind account error state=${state},errCode=${errCode},errMsg=${errMsg}")
                            // The SDK's errCode and errMsg are forwarded unchanged; the state is
                            // only logged.
                            onFail(errCode, errMsg)
                        }

                        override fun onCancel() {
                            // Cancellation gets its own code, -202, distinct from SDK failures.
                            onFail(-202, "bind account cancel")
                        }
                    })
            }

            "SharePlatformKuaishou" -> {
                shareInfo?.channelCode = "kuaishou"
                KuaiShouShare.kuaiShouLogin(
                    activity,
                    shareInfo?.account ?: "",
                    permissions,
                    object : KSLoginListener {
                        override fun onSuccess(code: String) {
                            shareInfo?.code = code
                            ShareRequest.requestBindCode(shareInfo, onSuccess, onFail)
                        }

                        override fun onFailed(state: String?, errCode: Int, errMsg: String?) {
                            Logger.e("bind account error code=${errCode},msg=${errMsg}")
                            onFail(errCode, errMsg)
                        }

                        override fun onCancel() {
                            // Same -202 code as Douyin cancellation; only the message differs.
                            onFail(-202, "bind account cancel kuaishou")
                        }
                    })
            }

            "SharePlatformBilibili" -> {
                shareInfo?.channelCode = "bilibili"
                // Bilibili is called with neither the account nor the permissions list, so
                // permissions has no effect for this platform. This listener has no cancel
                // callback.
                BilibiliShare.authBilibili(
                    activity,
                    object : BilibiliToken.BilibiliCodeUpdateListener {
                        override fun onCodeUpdate(authCode: String) {
                            shareInfo?.code = authCode
                            ShareRequest.requestBindCode(shareInfo, onSuccess, onFail)
                        }

                        override fun onFailed(code: Int, msg: String) {
                            Logger.e("bind account error code=${code},msg=${msg}")
                            onFail(code, msg)
                        }
                    })
            }

            else -> {
                // onFail runs before the log line, so a throwing onFail skips the log.
                onFail(-201, "BindPlatform not support")
                Logger.e("ICreateShare", "BindPlatform not support")
            }
        }
    }

    /**
     * 查询授权账号
     * @param platform 需要查询的平台类型
     * @param state  查询状态
     * @param onSuccess 查询成功回调
     * @param onFail 查询失败回调
     */
    fun authorizeQuery(
        platform: String,
        state: String,
        onSuccess: (result: List<HashMap<String, Any>>) -> Unit,
        onFail: (code: Int, msg: String) -> Unit
    ) {
        // The query is delegated to ShareRequest with its arguments unchanged; no install or init
        // check happens here.
        ShareRequest.authorizeQuery(platform, state, onSuccess, onFail)
    }

    /**
     * 解绑授权账号
     * @param platform 需要解绑的平台类型
     * @param accountId 需要解绑的账号id
     * @param onSuccess 解绑成功回调
     * @param onFail 解绑失败回调
     */
    fun authorizeUnbind(
        platform: String,
        accountId: String,
        onSuccess: () -> Unit,
        onFail: (code: Int, msg: String) -> Unit
    ) {
        // Like authorizeQuery, this only delegates to ShareRequest and does no local validation.
        ShareRequest.authorizeUnbind(platform, accountId, onSuccess, onFail)
    }

    /**
     * 上传视频并发布到指定平台
     * @param context 上下文
     * @param platforms 需要发布的平台列表
     * @param publishTitle 视频标题
     * @param extraInfo 视频描述
     * @param videoPath 本地视频路径
     * @param params 其他参数，如视频封面路径
     * @param onSuccess 成功回调
     * @param onFail 失败回调
     * @param onProgress 进度回调
     */
    fun publishVideo(
        context: Context,
        platforms: ArrayList<SharePlatformAccount>,
        publishTitle: String,
        extraInfo: String,
        videoPath: String,
        params: Map<String, Any?>,
        onSuccess: () -> Unit,
        onFail: (Int, String?) -> Unit,
        onProgress: ((written: Long, all: Long, uploadIndex: Int) -> Unit)? = null
    ) {
        // A missing contentId yields the string "null"; a missing coverPath is empty: no cover is uploaded.
        val coverPath = params["coverPath"]?.toString().orEmpty()
        // contentId is passed unchanged to requestPublish after both uploads have finished.
        val contentId = params["contentId"].toString()
        // shareInfos is parsed from the value's JSON (a string value is taken as JSON text). A
        // result of null becomes an empty list.
        val shareInfos = GsonUtils.json2ObjList(
            params["shareInfos"].let { it as? String ?: GsonUtils.obj2Json(it) },
            ShareInfoData::class.java
        ) ?: arrayListOf()
        // mediaType 1 maps to "image"; anything else, including a missing value or "2", maps to
        // "video". The video upload gets 0 and the cover upload gets 1 as the third argument, and
        // both share onProgress. The key returned by each upload feeds the next step. A failure at
        // either upload goes to onFail and stops the chain before requestPublish.
        val contentType = if ((params["mediaType"].toString().toIntOrNull() ?: 0) == 1) {
            "image"
        } else {
            "video"
        }
        //先上传视频，再上传封面，最后上传发布接口
        CosManger.cosUpload(context, videoPath, 0, onProgress, { videoKey ->
            CosManger.cosUpload(context, coverPath, 1, onProgress, { coverKey ->
                ShareRequest.requestPublish(
                    platforms,
                    publishTitle,
                    contentId,
                    extraInfo,
                    shareInfos,
                    videoKey,
                    coverKey,
                    contentType,
                    onSuccess,
                    onFail
                )
            }, onFail)
        }, onFail)
    }
}
