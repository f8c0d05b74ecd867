/*
 * Offers login and video sharing from one object. init hands the Application to b.h. kuaiShouLogin
 * builds a config from the request object and passes it, with an anonymous callback, to b.e().k.
 * The callback logs each outcome and relays it to KSLoginListener: cancel, failure with state,
 * code and message unchanged and possibly null, or the success code. shareVideo forwards to
 * ShareVideo.
 */
package com.tencent.icreate_kuaishou

import android.app.Activity
import android.app.Application
import android.util.Log
import com.kwai.auth.common.InternalResponse
import f.f.a.b
import f.f.a.c.a.a
import java.io.IOException

object KuaiShouShare {
  fun init(application: Application) {
    b.h(application)
  }

  fun kuaiShouLogin(activity:Activity, state: String, permissions: List<String>?, ksLoginListener: KSLoginListener) {
    //自定义回调接口
    val request = a.b()
    request.e(state)        //设置此次请求唯一标识
    request.b("code")    //设置需要的code
    request.c(1)        //设置登录鉴权类型
    request.d(arrayOf("kwai_app", "nebula_app"))   //设置要检查安装的apk
    val config = request.a()   //设置完请求参数之后，请调用该方法生成最终参数
    b.e().k(activity, config, object : f.f.a.a {
      //请在此设置登录回调接口
      override fun onCancel() {
        Log.i("auth", "auth is cancel")
        ksLoginListener.onCancel()
      }

      override fun onFailed(state: String?, errCode: Int, errMsg: String?) {
        Log.i("auth", "onFailed state=$state, errCode=$errCode, errMsg=$errMsg")
        ksLoginListener.onFailed(state, errCode, errMsg)
      }

      override fun onSuccess(response: InternalResponse) {
        Log.i("auth", "onSuccess code= ${response.code}")
        ksLoginListener.onSuccess(response.code)
      }
    });
  }

  @Throws(IOException::class)
  fun shareVideo(activity:Activity,filePaths:ArrayList<String>,listener:KSClientListener) {
    ShareVideo.shareVideo(activity,filePaths,listener)
  }

}
