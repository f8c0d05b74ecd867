/*
 * Shares local video files through a client kept in mKwaiOpenAPI. shareVideo first calls
 * initConfig, which replaces the client with a new d(context), applies a config and registers a
 * result callback bound to the given listener. shareVideo then copies each existing file into a
 * content URI and sends a request built around those URIs with c(request, activity). The callback
 * reports code 1 as success and any other code as failure, then calls b() on its own client. Each
 * call overwrites the shared client, so destroy acts only on the latest one.
 */
package com.tencent.icreate_kuaishou

import android.app.Activity
import android.content.Context
import android.util.Log
import com.kwai.opensdk.sdk.b.a.e
import com.kwai.opensdk.sdk.b.a.j
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig
import com.kwai.opensdk.sdk.openapi.b
import com.kwai.opensdk.sdk.openapi.c
import com.kwai.opensdk.sdk.openapi.d
import com.tencent.icreate_kuaishou.utils.FileUtils
import java.io.File
import java.io.IOException

object ShareVideo {
    private var mKwaiOpenAPI: c? = null

    private fun initConfig(context: Context, listener: KSClientListener) {
        mKwaiOpenAPI = d(context)
        val configBuilder = OpenSdkConfig.b()
        configBuilder.g(true) // 单实例模式
        configBuilder.h(true) // debug模式
        configBuilder.j(true) // 本地日志
        configBuilder.i(true) // log2File
        configBuilder.k(false)
        val openSdkConfig = configBuilder.f()
        mKwaiOpenAPI?.e(openSdkConfig)
        // 调用c.a()设置接口回调，使用此回调接口接收回调结果
        val client = mKwaiOpenAPI
        mKwaiOpenAPI?.a(object : b {
            override fun onRespResult(resp: com.kwai.opensdk.sdk.model.base.b) {
                Log.i("kausihou ShareVideo", "resp, errorCode=" + resp.a + ",errorMsg=" + resp.b)
                // Only code 1 is success; every other code goes to onFailed together with the
                // message resp.b.
                if (resp.a == 1) {
                    listener.onSuccess();
                } else {
                    listener.onFailed(resp.a, resp.b)
                }
                // b() is called only after the listener has been told the result, on this share's own client.
                client?.b()
            }
        })
    }

    /**
     * Before the first shareVideo call the client is null, and this does nothing.
     */
    fun  destroy(){
        mKwaiOpenAPI?.b()
    }

    @Throws(IOException::class)
    fun shareVideo(activity: Activity, filePaths: ArrayList<String>, listener: KSClientListener) {
        // This must run before the request is built, because request.b is read from the client
        // that initConfig creates.
        initConfig(activity, listener)
        /**
         * 视频分享
         */
        val request = j()
        request.b = mKwaiOpenAPI?.d()
        request.a = "SingleVideoPublish"
        request.e(arrayOf<String>("kwai_app", "nebula_app"))
        request.e = e()

        /**
         * 设置多个视频文件及视频文件描述
         */
        var realFilePaths = ArrayList<String>()

        // For an empty list the range is 0..-1, so the loop never runs and the request goes out
        // with no files.
        for (i in 0..(filePaths.size - 1)) {
            val filePath = filePaths.get(i)

            // A missing file is logged and skipped instead of failing the whole share.
            if (!File(filePath).exists()) {
                Log.e("ksShareVideo", "$filePath is not exists")
                continue;
            }
            realFilePaths.add(FileUtils.copyFile(activity, filePath));
        }

        val contentList: List<String> = listOf("你好")
        request.e.a = realFilePaths;
        // toString of the one-element list gives "[你好]".
        request.e.b = contentList.toString();
        request.e.c = true;

        mKwaiOpenAPI?.c(request, activity);
    }
}
