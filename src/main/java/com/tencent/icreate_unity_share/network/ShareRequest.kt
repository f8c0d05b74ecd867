/*
 * Builds and posts form maps to the proxy account endpoints for listing, binding and unbinding
 * third-party platform accounts, publishing content to them, reporting share results and fetching
 * a share id. Each public method reads the current share entity from ICreateShare.shareInterface
 * and passes it through setCommParams to get the shared identity fields, then adds the fields for
 * its endpoint and posts with RequestHelper. Except for reportRequest, which ignores the reply,
 * each listener sends success only when CommonData.status is 0. Transport errors and non-zero
 * statuses both go to onFail with the fixed code -207.
 */
package com.tencent.icreate_unity_share.network

import com.tencent.icreate_network.OnRequestListener
import com.tencent.icreate_network.RequestHelper
import com.tencent.icreate_network.entity.CommonData
import com.tencent.icreate_network.utils.GsonUtils
import com.tencent.icreate_unity_share.CallBackInfo
import com.tencent.icreate_unity_share.ICreateShare
import com.tencent.icreate_unity_share.ShareHelper
import com.tencent.icreate_unity_share.cos.CosSecretModel
import com.tencent.icreate_unity_share.entity.ShareEntity
import com.tencent.icreate_unity_share.entity.ShareInfoData
import com.tencent.icreate_unity_share.entity.SharePlatformAccount

/**
 * Stateless singleton; every call starts from a fresh map, so requests do not share parameters.
 */
object ShareRequest  {

    //公共请求参数
    private fun setCommParams(shareInfo: ShareEntity?): MutableMap<String, Any> {
        // A linked map keeps insertion order, so the common fields come first and endpoint fields
        // follow. A null entity still yields all five keys, with empty strings and 0 for
        // account_type.
        return linkedMapOf<String, Any>(
            "platsource" to (shareInfo?.platSource ?: ""),
            "biz" to (shareInfo?.biz ?: ""),
            "account" to (shareInfo?.account ?: ""),
            "platform" to (shareInfo?.platform ?: ""),
            "account_type" to (shareInfo?.accountType ?: 0)
        ).also {
            // channel_code is added only when non-empty, so callers that set no channel code send
            // no such key at all.
            if (!shareInfo?.channelCode.isNullOrEmpty()) it["channel_code"] = shareInfo?.channelCode ?: ""
        }
    }

    /**
     * 查询已授权的第三方平台账号
     */
    fun authorizeQuery(
        platform: String,
        state: String,
        onSuccess: (List<HashMap<String, Any>>) -> Unit,
        onFail: (Int, String) -> Unit
    ) {
        var shareInfo = ICreateShare.shareInterface?.shareInfo()
        // The channel code is written onto the entity returned by shareInfo() before setCommParams
        // reads it, so this assignment must stay ahead of the map build. If the entity is null,
        // the assignment is skipped and the defaults are used.
        shareInfo?.channelCode = ShareHelper.getChannelCode(platform)
        val data = setCommParams(shareInfo)
        // An empty state is left out of the request rather than sent as an empty value.
        if (state.isNotEmpty()) {
            data["state"] = state
        }
        RequestHelper.post(
            "iproxy/api/account/list",
            data,
            null,
            object : OnRequestListener<List<HashMap<String, Any>>> {
                override fun onFailure(errorCode: Int, errorMessage: String) {
                    // The server's error code and message are folded into the text, and the caller
                    // always receives -207.
                    onFail(-207, "errorCode is $errorCode, errorMessage is $errorMessage")
                }

                override fun onSuccess(
                    commonData: CommonData?,
                    data: List<HashMap<String, Any>>
                ) {
                    // A reply that arrives with a null CommonData counts as a failure, because
                    // null == 0 is false.
                    if (commonData?.status == 0) {
                        onSuccess(data)
                    } else {
                        // The whole CommonData object is serialized to JSON so the caller can see
                        // the server's status and message.
                        onFail(-207, "${GsonUtils.obj2Json(commonData)}")
                    }
                }
            })
    }

    /**
     * 解绑第三方平台账号
     */
    fun authorizeUnbind(
        platform: String,
        accountId: String,
        onSuccess: () -> Unit,
        onFail: (Int, String) -> Unit
    ) {
        var shareInfo = ICreateShare.shareInterface?.shareInfo()
        shareInfo?.channelCode = ShareHelper.getChannelCode(platform)
        val data = setCommParams(shareInfo)
        // The unbind target is identified by the account id passed in, sent under the key openid.
        data["openid"] = accountId
        RequestHelper.post("iproxy/api/account/unbind",
            data,
            null,
            object : OnRequestListener<String> {
                override fun onFailure(errorCode: Int, errorMessage: String) {
                    onFail(-207, "errorCode is $errorCode, errorMessage is $errorMessage")
                }

                override fun onSuccess(commonData: CommonData?, data: String) {
                    if (commonData?.status == 0) {
                        onSuccess()
                    } else {
                        onFail(-207, "${GsonUtils.obj2Json(commonData)}")
                    }
                }
            })
    }

    // 分发数据上报
    fun reportRequest(callBackInfo: CallBackInfo) {
        var shareInfo = ICreateShare.shareInterface?.shareInfo()
        // The channel is taken from the platform recorded in the callback, so the report is
        // attributed to the platform that was shared to.
        shareInfo?.channelCode = ShareHelper.getChannelCode(callBackInfo.sharePlatform)
        val data = setCommParams(shareInfo)
        data["shareId"] = callBackInfo.shareId ?: ""
        // Only mediaType 1 maps to image; any other value, including null, is reported as video.
        data["content_type"] = if (callBackInfo.mediaType == 1) "image" else "video"
          // 视频分享结果上报：  publishState 字段传2
        data["publishState"] = callBackInfo.publishState ?: "2"
        val extraStr = mapOf(
            "errCode" to callBackInfo.errCode.toString(),
            "errMsg" to callBackInfo.errMsg.toString()
        )
        // errCode and errMsg are sent as one JSON string, not as nested fields. A null errMsg
        // becomes the text "null" through toString.
        data["extra_info"] = "${GsonUtils.obj2Json(extraStr)}"
        RequestHelper.post(
            "iproxy/api/account/distribution_data_report",
            data,
            null,
            object : OnRequestListener<Any> {
                // Both callbacks are empty, so a report's outcome is never passed back to the
                // caller.
                override fun onFailure(errorCode: Int, errorMessage: String) {
                }

                override fun onSuccess(commonData: CommonData?, data: Any) {

                }
            })
    }

    //用授权码绑定账号
    fun requestBindCode(
        shareInfo: ShareEntity?,
        onSuccess: (HashMap<String, Any>) -> Unit,
        onFail: (Int, String) -> Unit
    ){
        // Unlike the other methods, this one uses the entity supplied by the caller and does not
        // set a channel code from a platform argument.
        val data = setCommParams(shareInfo)
        data["code"] = shareInfo?.code ?: ""
        RequestHelper.post(
            "iproxy/api/account/bind",
            data, null,
            object : OnRequestListener<HashMap<String, Any>> {
                override fun onFailure(errorCode: Int, errorMessage: String) {
                    onFail(-207, "errorCode is $errorCode, errorMessage is $errorMessage")
                }

                override fun onSuccess(commonData: CommonData?, data: HashMap<String, Any>) {
                    if (commonData?.status == 0) {
                        onSuccess(data)
                    } else {
                        onFail(-207, "${GsonUtils.obj2Json(commonData)}")
                    }
                }
            })
    }

    /**
     * 分发内容到已授权的平台账号
     */
    fun requestPublish(
        platforms: ArrayList<SharePlatformAccount>,
        publishTitle: String,
        contentId: String,
        extraInfo: String,
        shareInfos: List<ShareInfoData>,
        cosVideoPath: String,
        cosCoverPath: String,
        contentType: String,
        onSuccess: () -> Unit,
        onFail: (Int, String) -> Unit) {

        // No channel code is assigned here, so channel_code is sent only if the entity returned by
        // shareInfo() already carries one; each target platform gets its own code inside
        // distributions.
        var shareInfo = ICreateShare.shareInterface?.shareInfo()

        //组装分享参数
        val settings =  shareInfos.map { sharingInfo ->
            val source =  sharingInfo.channel ?: ""
            // Missing text fields become empty strings. Tags are joined with commas, so ["a","b"]
            // becomes "a,b", while topics stay a list. The same extraInfo is copied into every
            // entry.
            val desc = sharingInfo.desc ?: ""
            val title = sharingInfo.title ?: ""
            val tags = sharingInfo.tags?.joinToString(",") ?: ""
            val topic = sharingInfo.topics ?: emptyList<String>()
            mapOf(
                "source" to source,
                "desc" to desc,
                "title" to title,
                "tags" to tags,
                "topics" to topic,
                "extra_info" to extraInfo
            )
        }

        //区分本地和cos文件地址
        val playUrl = if(!cosVideoPath.startsWith("http")) "cos:${cosVideoPath}" else cosVideoPath    //视频地址
        // The video path always gets the cos: prefix unless it starts with http, so "v/1.mp4"
        // becomes "cos:v/1.mp4". The cover keeps an empty value as empty, so "" stays "" and
        // "c/1.jpg" becomes "cos:c/1.jpg".
        val cover = if(cosCoverPath.isEmpty() || cosCoverPath.startsWith("http")) cosCoverPath else "cos:${cosCoverPath}"    //封面地址
        val data = setCommParams(shareInfo)
        data["url"] = playUrl
        data["cover"] = cover
        data["originalId"] = contentId
        data["type"] = "2"
        data["title"] = publishTitle  //发布标题
        data["publishType"] = "1"
        // Unix time in seconds, so 1700000000123 ms becomes 1700000000.
        data["publishTime"] = (System.currentTimeMillis() / 1000).toInt()

        // Each selected account becomes one distribution entry, pairing the platform's channel
        // code with its account id.
        val distributions =  platforms.map { info ->
            mapOf(
                "source" to ShareHelper.getChannelCode(info.platform),
                "accountid" to info.accountId
            )
        }
        // distributions and settings are lists of maps, so RequestHelper must encode nested values
        // in the body.
        data["distributions"] = distributions
        data["settings"] = settings
        data["content_type"] = contentType
        RequestHelper.post("iproxy/api/account/distribution_update",data, null,
            object : OnRequestListener<CosSecretModel> {
                override fun onFailure(errorCode: Int, errorMessage: String) {
                    onFail(-207, "errorCode is $errorCode, errorMessage is $errorMessage")
                }

                override fun onSuccess(commonData: CommonData?, data: CosSecretModel) {
                    if (commonData?.status == 0) {
                        onSuccess()
                    } else {
                        onFail(-207, "${GsonUtils.obj2Json(commonData)}")
                    }
                }
            })
    }

    /**
     * 抖音分享，拉取shareId
     */
    fun requestShareId(
        platform: String,
        params: Map<String, Any?>,
        tags: List<HashMap<*, *>>?,
        onSuccess: (String) -> Unit,
        onFail: (Int, String) -> Unit
    ) {
        // Only the tag entry of each map is kept. An entry without one is added as the text
        // "null", because toString is called on a null value.
        var tagArr = arrayListOf<String>()
        if(tags!= null) {
            for (item in tags) {
                tagArr.add(item["tag"].toString())
            }
        }

        var shareInfo = ICreateShare.shareInterface?.shareInfo()
        shareInfo?.channelCode = ShareHelper.getChannelCode(platform)
        // A missing shortTitle is sent as the text "null". A non-numeric or missing mediaType
        // parses to 0 and is therefore treated as video.
        val shortTitle = params["shortTitle"].toString()
        val mediaType = params["mediaType"].toString().toIntOrNull() ?: 0
        val type = if(mediaType == 1) "image" else "video"
        val map = setCommParams(shareInfo)
        map["title"] = shortTitle
        map["content_type"] = type
        // A single settings entry is sent, for this platform's channel, with the tags joined by
        // commas.
        map["settings"] = arrayListOf<Map<String, Any>>(
            mapOf<String, Any>(
                "source" to ShareHelper.getChannelCode(platform),
                "title" to shortTitle,
                "tags" to tagArr.joinToString(",")
            )
        )
        RequestHelper.post("iproxy/api/account/distribution_douyin_mobile_update", map,null,
            object : OnRequestListener<HashMap<String, Any>> {
                override fun onFailure(errorCode: Int, errorMessage: String) {
                    onFail(-207, "errorCode is $errorCode, errorMessage is $errorMessage")
                }

                override fun onSuccess(commonData: CommonData?, data: HashMap<String, Any>) {
                    if (commonData?.status == 0) {
                        // The shareId value is turned into text. If the key is absent, the caller
                        // receives the text "null" rather than a failure.
                        onSuccess(data?.get("shareId").toString())
                    } else {
                        onFail(-207, "${GsonUtils.obj2Json(commonData)}")
                    }
                }
            })
    }

}
