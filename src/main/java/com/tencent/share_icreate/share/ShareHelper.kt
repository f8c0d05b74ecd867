/*
 * Turns string-based authorize, publish and share requests into ICreateShare calls, and reports
 * each outcome back through CallbackPayload under the caller's identifier. JSON inputs are parsed
 * with GsonUtils into maps or SharePlatformAccount lists and checked. Then the SDK's success and
 * failure callbacks are mapped onto sendMessageOk or sendMessageError. Bad input is reported as
 * -203, an unknown authorize request as -204, and a user cancel as -202. initShare is the only
 * place the client keys and the share configuration are handed to ICreateShare.
 */
package com.tencent.share_icreate.share

import android.app.Activity
import android.content.Context
import com.tencent.icreate_network.utils.GsonUtils
import com.tencent.icreate_unity_share.AuthorizeRequest
import com.tencent.icreate_unity_share.ClientListener
import com.tencent.icreate_unity_share.ICreateShare
import com.tencent.icreate_unity_share.ShareInitInterface
import com.tencent.icreate_unity_share.entity.SharePlatformAccount
import com.tencent.icreate_unity_share.entity.ShareEntity
import com.tencent.share_icreate.config.GlobalConfig
import com.tencent.share_icreate.config.SetupSDK
import com.tencent.share_icreate.unity.CallbackPayload
import com.tencent.share_icreate.utils.Logger

object ShareHelper {
    private const val DOU_YIN_CLIENT_KEY = "YOUR_DOU_YIN_CLIENT_KEY"    // 抖音 client_key
    private const val BILI_CLIENT_KEY = "YOUR_BILI_CLIENT_KEY"          // b站 client_key

    /**
     * Permissions start from GlobalConfig.douYinSharePermissions and are replaced only when the
     * params carry a "permissions" value that parses to a non-empty list. An empty list keeps the
     * defaults.
     */
    private fun authorizeBind(activity: Activity, platform: String, paramsMap: Map<String, Any>, identifier: String) {
        var permissions = GlobalConfig.douYinSharePermissions
        if (paramsMap.containsKey("permissions")) {
            // The value may arrive as a JSON string or as an already parsed list. A non-string is
            // serialized back to JSON first, so a List ["a","b"] becomes the text ["a","b"] and
            // json2ObjList always receives a string.
            val permissionArray = GsonUtils.json2ObjList(paramsMap["permissions"].let { it as? String ?: GsonUtils.obj2Json(it) }, String::class.java)
            if (!permissionArray.isNullOrEmpty()) {
                permissions = permissionArray.toMutableList()
            }
        }

        Logger.d("authorizeBind platform=${platform}")
        ICreateShare.bindAccount(activity, platform, permissions, { sharePlatformAccountMap ->
            Logger.d("authorizeBind is ${GsonUtils.obj2Json(sharePlatformAccountMap)}")
            // The single bound account is wrapped in a one-element list under "authorizeAccounts",
            // so the payload has the same shape as the query response.
            val content = GsonUtils.obj2Json(mapOf("authorizeAccounts" to listOf(sharePlatformAccountMap)))
            CallbackPayload.sendMessageOk(identifier, content.orEmpty())
        }) { code, errMsg ->
            CallbackPayload.sendMessageError(identifier, code, errMsg.orEmpty())
        }
    }

    /**
     * The request integer is compared against the AuthorizeRequest indices to pick query, bind or
     * unbind. Any other value falls through to the -204 error.
     */
    fun authorizePlatform(activity: Activity, request: Int, platform: String, paramsJsonString: String?, identifier: String) {
        Logger.d("authorizePlatform!!!")
        val paramsMap = GsonUtils.json2Map(paramsJsonString)

        if (request == AuthorizeRequest.AuthorizeRequestQuery.index) {
            // 查询授权
            Logger.d("authorizeQuery!!!")
            // When no "state" key is present, an empty string is passed to authorizeQuery.
            val state = if (paramsMap.containsKey("state")) paramsMap["state"].toString() else ""
            ICreateShare.authorizeQuery(platform, state, { sharePlatformAccountList ->
                Logger.d("authorizeQuery is ${GsonUtils.obj2Json(sharePlatformAccountList)}")
                val response = mutableMapOf<String, Any?>()
                response["authorizeAccounts"] = sharePlatformAccountList
                // If serialization yields null, an empty JSON object is sent instead.
                CallbackPayload.sendMessageOk(identifier, GsonUtils.obj2Json(response) ?: "{}")
            }) { code, errMsg ->
                CallbackPayload.sendMessageError(identifier, code, errMsg.orEmpty())
            }
        } else if (request == AuthorizeRequest.AuthorizeRequestBind.index) {
            // 授权绑定
            Logger.d("authorizeBind!!!")
            authorizeBind(activity, platform, paramsMap, identifier)
        } else if (request == AuthorizeRequest.AuthorizeRequestUnbind.index) {
            // 解绑授权
            val accountId = paramsMap["accountId"].toString()
            // On success, unbind returns an empty JSON object rather than any account data.
            ICreateShare.authorizeUnbind(platform, accountId, {
                CallbackPayload.sendMessageOk(identifier, "{}")
            }) { code, errMsg ->
                CallbackPayload.sendMessageError(identifier, code, errMsg.orEmpty())
            }
        } else {
            // 不支持的请求类型
            Logger.d("authorize!!!")
            CallbackPayload.sendMessageError(identifier, -204, "request is $request")
        }
    }

    /**
     * The client keys are set before the DouYin and KuaiShou SDKs are initialized, and the share
     * config is registered last.
     */
    fun initShare(activity: Activity) {
        // 配置 b站 和抖音 key
        ICreateShare.setShareClientKey(BILI_CLIENT_KEY, DOU_YIN_CLIENT_KEY)

        // 初始化抖音SDK
        ICreateShare.initDouYin(activity)

        // 初始化快手SDK
        ICreateShare.initKuaiShou(activity)

        // 初始化分享相关配置
        ICreateShare.initShare(activity, object : ShareInitInterface {
            // A new map holding the bucket, region and appId is built on every call.
            override fun cosInfo(): Map<String, Any> {
                val cosInfo = mutableMapOf<String, Any>()
                cosInfo["bucket"] = "YOUR_COS_BUCKET"                      // 业务bucket
                cosInfo["region"] = "ap-nanjing"                           // 园区
                cosInfo["appId"] = "YOUR_COS_APP_ID"                       // appId
                return cosInfo
            }

            // SetupSDK.loginUserId() is read each time this is called, so the entity carries
            // whichever user is logged in at that moment.
            override fun shareInfo(): ShareEntity {
                return ShareEntity(
                    "uamobile_live",
                    "360",
                    SetupSDK.loginUserId(),
                    "mobile")
            }
        })
    }

    /**
     * The checks run in order: both strings non-empty, the accounts parse to a non-empty list,
     * then videoPaths and extraParams are present. Each failure stops the call with a -203 error.
     */
    fun publishVideo(context: Context, sharePlatformAccount: String?, shareVideoContent: String?, identifier: String) {
        if (shareVideoContent.isNullOrEmpty() || sharePlatformAccount.isNullOrEmpty()) {
            CallbackPayload.sendMessageError(identifier, -203, "shareVideoContent is null")
            return
        }

        val platforms = GsonUtils.json2ObjList(sharePlatformAccount, SharePlatformAccount::class.java)
        if (platforms.isNullOrEmpty()) {
            CallbackPayload.sendMessageError(identifier, -203, "platforms is null")
            return
        }

        val shareVideoContentMap = GsonUtils.json2Map(shareVideoContent)
        // Safe casts turn a missing or differently typed field into null, which the following
        // check reports as an error.
        val videoPaths = shareVideoContentMap["videoPaths"] as? ArrayList<String>
        val extraParamsMapOriginal = shareVideoContentMap["extraParams"] as? Map<String, Any>
        if (videoPaths.isNullOrEmpty() || extraParamsMapOriginal == null) {
            CallbackPayload.sendMessageError(identifier, -203, "videoPaths or extraParams is null")
            return
        }
        val shortTitle = extraParamsMapOriginal["shortTitle"].toString()
        // The first video path is used as the cover image path.
        val coverImagePath = videoPaths[0]
        ICreateShare.publishVideo(context, platforms as ArrayList<SharePlatformAccount>, shortTitle, "", coverImagePath, extraParamsMapOriginal, {
            CallbackPayload.sendMessageOk(identifier, "platform publish success")
        }, onFail = { code, errMsg ->
            CallbackPayload.sendMessageError(identifier, code, errMsg.orEmpty())
        })
    }

    fun shareVideo(activity: Activity, platform: String, shareVideoContent: String?, identifier: String) {
        if (shareVideoContent.isNullOrEmpty()) {
            CallbackPayload.sendMessageError(identifier, -203, "shareVideoContent is null")
            return
        }

        // These two platforms end early with an ok message, not an error, so the caller sees
        // success without any share being attempted.
        if (platform == "SharePlatformXhs" || platform == "SharePlatformTapTap") {
            CallbackPayload.sendMessageOk(identifier, "not support platform")
            return
        }

        val shareVideoContentMap = GsonUtils.json2Map(shareVideoContent)
        val videoPaths = shareVideoContentMap["videoPaths"] as ArrayList<String>
        // The extra params are copied into a mutable map so mediaType can be added without
        // changing the parsed map.
        val extraParamsMapOriginal = (shareVideoContentMap["extraParams"] as Map<String, Any?>).toMutableMap()
        val mediaType = shareVideoContentMap["mediaType"]
        // If mediaType is absent, 0 is used.
        extraParamsMapOriginal["mediaType"] = mediaType ?: 0

        ICreateShare.shareVideo(activity, platform, videoPaths, extraParamsMapOriginal, object :
            ClientListener {
            // A user cancel is reported as error code -202 with the SDK's message.
            override fun onCancel(msg: String?) {
                CallbackPayload.sendMessageError(identifier, -202, msg.orEmpty())
            }

            override fun onFailed(errCode: Int, errMsg: String?) {
                Logger.e("errorCode=$errCode, errMsg=$errMsg")
                CallbackPayload.sendMessageError(identifier, errCode, errMsg.orEmpty())
            }

            override fun onSuccess() {
                // The same success text is sent for every platform that reaches this listener.
                CallbackPayload.sendMessageOk(identifier, "douyin share success")
            }
        })
    }
}
