/*
 * Uploads a local file to Tencent Cloud COS unless it is already stored there, and reports the
 * resulting object key. cosUpload first fetches temporary credentials and a key prefix from the
 * backend through getCosToken. It then sends a HEAD request through checkObject and uploads with
 * uploadFile only when that request fails. Every COS call builds its own CosXmlSimpleService from
 * the same credentials and the region and bucket in cosParams. Results and progress reach the
 * caller through lambdas, which are posted to the main thread.
 */
package com.tencent.icreate_unity_share.cos

import android.content.Context
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.CosXmlSimpleService
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlProgressListener
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.model.`object`.HeadObjectRequest
import com.tencent.cos.xml.model.`object`.HeadObjectResult
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.tencent.icreate_network.OnRequestListener
import com.tencent.icreate_network.RequestHelper
import com.tencent.icreate_network.entity.CommonData
import com.tencent.icreate_network.utils.thread.ThreadUtils
import com.tencent.icreate_unity_share.ICreateShare
import com.tencent.icreate_unity_share.utils.Logger
import java.io.File

object CosManger {

    /**
     * Any path starting with this prefix counts as already remote, so both http and https URLs
     * skip the upload.
     */
    const val KEY_CHECK_HTTP: String = "http"

    private fun getCosToken(
        cosParams: Map<String, Any>,
        localPath: String,
        complete: (data: CosSecretModel, cosPath: String) -> Unit,
        failure: (errorCode: Int?, msg: String?) -> Unit
    ) {
        // A missing local file fails with -204 before any network request is made.
        val file = File(localPath)
        if (!file.exists()) {
            failure(-204, "file not exists")
            return
        }
        RequestHelper.post("iproxy/api/upload_cosSign", cosParams, listener = object : OnRequestListener<CosSecretModel> {
            override fun onFailure(errorCode: Int, errorMessage: String?) {
                failure(errorCode, errorMessage)
            }

            override fun onSuccess(commonData: CommonData?, data: CosSecretModel?) {
                // A null payload, a null envelope or a non-zero status all count as failure; the
                // status passed on may be null, which cosUpload maps to -210.
                if (data == null || commonData == null || commonData.status != 0) {
                    failure(commonData?.status, "cos token data is null")
                } else {
                    // The object key is the server prefix followed by the local file name, with no
                    // separator added: for example, "video/" plus "a.mp4" gives "video/a.mp4". The
                    // same name under the same prefix always gives the same key, which is what
                    // lets checkObject skip repeat uploads.
                    complete(data, data.path + file.name)
                }
            }

        })
    }

    private fun getXmlService(context: Context, data: CosSecretModel, cosParams: Map<String, Any>): CosXmlSimpleService {
        // The region is read from cosParams as text, and every request uses HTTPS.
        val config = CosXmlServiceConfig.Builder().setRegion(cosParams["region"].toString()).isHttps(true).builder()
        // The temporary secret pair, session token and validity window all come from the backend
        // response, so the service only works while those credentials are valid.
        return CosXmlSimpleService(
            context,
            config, MySessionCredentialProvider(
                data.credentials.tmpSecretId,
                data.credentials.tmpSecretKey,
                data.credentials.token,
                data.startTime,
                data.expiredTime
            )
        )
    }

    internal fun uploadFile(
        context: Context,
        localPath: String,
        cosPath: String,
        data: CosSecretModel,
        cosParams: Map<String, Any>,
        complete: (cosPath: String) -> Unit,
        progress: (complete: Long, target: Long) -> Unit,
        failure: (errorCode: Int?, msg: String?) -> Unit
    ) {
        // A fresh service and TransferManager are created for every upload; nothing is cached
        // between calls.
        val cosXmlService = getXmlService(context, data, cosParams)
        val transferConfig = TransferConfig.Builder().build()
        val transferManager = TransferManager(
            cosXmlService,
            transferConfig
        )

        val cosXmlUploadTask = transferManager.upload(
            cosParams["bucket"].toString(), cosPath, localPath, null
        )
        cosXmlUploadTask.setCosXmlProgressListener(object : CosXmlProgressListener {
            override fun onProgress(complete: Long, target: Long) {
                // SDK progress callbacks are forwarded to the main thread so the caller can update
                // UI.
                ThreadUtils.runInMainThread {
                    progress(complete, target)
                }
            }
        })

        cosXmlUploadTask.setCosXmlResultListener(object : CosXmlResultListener {
            override fun onSuccess(request: CosXmlRequest, result: CosXmlResult) {
                ThreadUtils.runInMainThread {
                    // The SDK's access URL is passed on here, but cosUpload ignores it and reports
                    // its own cosPath.
                    complete(result.accessUrl)
                }
            }

            override fun onFail(
                request: CosXmlRequest?,
                clientException: CosXmlClientException?,
                serviceException: CosXmlServiceException?
            ) {
                ThreadUtils.runInMainThread {
                    // A client-side exception takes precedence; otherwise the service's HTTP
                    // status and message are used, and both may be null.
                    if (clientException != null) {
                        failure(clientException.errorCode, clientException.message)
                    } else {
                        failure(serviceException?.statusCode, serviceException?.message)
                    }
                }
            }
        })
    }

    internal fun checkObject(
        context: Context,
        cosPath: String,
        cosSecretModel: CosSecretModel,
        cosParams: Map<String, Any>,
        success: (result: HeadObjectResult) -> Unit,
        failure: (errorCode: Int?, msg: String?) -> Unit
    ) {
        val cosXmlService = getXmlService(context, cosSecretModel, cosParams)
        val headObjectRequest = HeadObjectRequest(cosParams["bucket"].toString(), cosPath)
        cosXmlService.headObjectAsync(headObjectRequest, object : CosXmlResultListener {
            override fun onSuccess(request: CosXmlRequest, result: CosXmlResult?) {
                // The result of headObjectAsync is cast to HeadObjectResult before being handed
                // on.
                val objectResult = result as HeadObjectResult
                ThreadUtils.runInMainThread {
                    success(objectResult)
                }
            }

            override fun onFail(
                request: CosXmlRequest?,
                clientException: CosXmlClientException?,
                serviceException: CosXmlServiceException?
            ) {
                // Any HEAD failure, including an object that does not exist, goes to failure,
                // which cosUpload treats as the signal to upload.
                if (clientException != null) {
                    failure(clientException.errorCode, clientException.message)
                } else {
                    failure(serviceException?.statusCode, serviceException?.message)
                }
            }
        })
    }

    fun cosUpload(
        context: Context,
        videoPath: String,
        uploadType: Int,
        onProgress: ((proComplete: Long, proTarget: Long, uploadType: Int) -> Unit)? = null,
        uploadSuccess: (cosPath: String) -> Unit,
        onFail: (errorCode: Int, msg: String?) -> Unit
    ) {
        // Remote paths are already uploaded; an empty cover path (type 1) has nothing to upload
        if ((uploadType == 1 && videoPath.isEmpty()) || videoPath.startsWith(KEY_CHECK_HTTP)) {
            uploadSuccess(videoPath)
            return
        }
        // With no share interface or no COS info, an empty map is used, so region and bucket have
        // no configured values.
        val cosParams = ICreateShare.shareInterface?.cosInfo() ?: mutableMapOf()
        getCosToken(cosParams, videoPath, { data, cosPath ->

            // Upload only when the object does not exist in the bucket yet
            checkObject(context, cosPath, data, cosParams, success = {
                uploadSuccess(cosPath)
            }, failure = { errorCode, msg ->
                Logger.e("errorCode=$errorCode, errorMessage=$msg")

                uploadFile(context, videoPath, cosPath, data, cosParams, complete = {
                    uploadSuccess(cosPath)
                }, progress = { complete, target ->
                    onProgress?.invoke(complete, target, uploadType)
                    Logger.d("complete=$complete, target=$target")
                }, failure = { errorCode, msg ->
                    onFail(errorCode ?: -210, msg)
                    Logger.d("upload error errorCode=$errorCode, errorMessage=$msg")
                })
            })
        }, { errorCode, msg ->
            Logger.e("errorCode=$errorCode, errorMessage=$msg")
            // Token failures without a code, such as a null status, are reported as -210, the same
            // default used for upload failures.
            onFail(errorCode ?: -210, msg)
        })
    }
}
