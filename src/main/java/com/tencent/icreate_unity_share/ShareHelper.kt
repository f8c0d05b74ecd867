/*
 * Turns a share result into listener callbacks and maps platform names to channel codes.
 * callListener dispatches on publishState, and for each recognised state it calls the listener
 * first and then ShareRequest.reportRequest with the same CallBackInfo.
 */
package com.tencent.icreate_unity_share

import com.tencent.icreate_unity_share.network.ShareRequest

object ShareHelper {

    /**
     * A publishState outside 1, 2 and 3, including null, matches no branch, so the listener is not
     * called and nothing is reported.
     */
    fun  callListener(listener:ClientListener,callBackInfo: CallBackInfo){
       //shareResult:成功:1, 失败:2, 取消:3
        when(callBackInfo.publishState){
            "1"->{
                listener.onSuccess()
                ShareRequest.reportRequest(callBackInfo)
            }
            "2"->{
                listener.onFailed(callBackInfo.errCode,callBackInfo.errMsg)
                ShareRequest.reportRequest(callBackInfo)
            }
            "3"->{
                listener.onCancel(callBackInfo.errMsg)
                ShareRequest.reportRequest(callBackInfo)
            }
        }
    }

    fun getChannelCode(platform:String):String{
      // Unlisted platform names, including ones with different casing, return an empty string.
      return  when(platform){
          "SharePlatformBilibili" -> {
              "bilibili"
          }
          "SharePlatformDouyin" -> {
              "douyin"
          }
          "SharePlatformDouyinMini"-> {
              "douyin-mini-app"
          }
          "SharePlatformDnfhelper" -> {
              "dzhu"
          }
          "SharePlatformKuaishou" -> {
              "kuaishou"
          }
          "SharePlatformTapTap" -> {
              "taptap"
          }
          "SharePlatformXhs"-> {
              "xiaohongshu"
          }
          "SharePlatformZw" -> {
              "zw"
          }
          else->{
              ""
          }
      }
    }
}
