/*
 * Parses the SDK configuration JSON into public fields that the rest of the SDK reads, and builds
 * urlParam, a query string of account parameters. Missing keys take optString's empty string or
 * the stated defaults: portrait orientation, clientType 1 and full-screen layout.
 */
package com.tencent.slugsdk;

import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.tencent.slugsdk.util.SlugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SlugWebParam {
    public String videoKey;
    public String videoPlatForm;
    public String videoStdFrom;
    public String bliAppKey;
    public String bliAppSecret;
    public int supportedOrientations = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    public int clientType = 1;
    public String qqAppId;
    public String wxAppId;
    public String className;
    public String methodName;
    public String webViewBackground;
    public boolean isLayoutFullScreen = true;
    /**
     * Stays empty if the JSON fails to parse; otherwise it holds at least platid=1 and has no
     * leading ampersand.
     */
    public String urlParam = "";

    public static SlugWebParam jsonToParam(String param){
        SlugWebParam webParam = new SlugWebParam();

        try {
            // Only this constructor can throw here; a parse failure is logged and an object
            // holding only defaults is returned, so callers never receive null.
            JSONObject obj = new JSONObject(param);
//          初始化B站相关参数
            webParam.videoKey = obj.optString("appkey");
            webParam.videoPlatForm = obj.optString("platform");
            webParam.videoStdFrom = obj.optString("stdfrom");
            webParam.bliAppKey = obj.optString("bliAppKey");
            webParam.bliAppSecret = obj.optString("bliAppSecret");
            webParam.supportedOrientations = obj.optInt("supportedOrientations", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            //          初始化qq分享账号和wx分享账号
            webParam.qqAppId = obj.optString("qqShareId");
            webParam.wxAppId = obj.optString("wxShareId");
            webParam.webViewBackground = obj.optString("backgroundColor");
            webParam.className  =  obj.optString("className");
            webParam.methodName = obj.optString("methodName");
            webParam.clientType = obj.optInt("clientType", 1);//默认是1
            webParam.isLayoutFullScreen = obj.optBoolean("isLayoutFullScreen", true);

            String openId = obj.optString("openId", "");
            String gameId_v5 = obj.optString("gameid_v5", "");
            String accountType = obj.optString("accountType", "");
            String partition = obj.optString("partition", "");
            String gameUid = obj.optString("gameUid", "");
            if(!TextUtils.isEmpty(openId)) {
                webParam.urlParam += "&openid=" + openId;
            }
            if(!TextUtils.isEmpty(gameId_v5)) {
                webParam.urlParam += "&gameid_v5=" + gameId_v5;
            }
            // Any non-empty accountType produces an areaid: "1" gives areaid=2, and every other
            // value gives areaid=1.
            if(!TextUtils.isEmpty(accountType)) {
                String areaid = "1";
                if("1".equals(accountType)) {
                    areaid = "2";
                }
                webParam.urlParam += "&areaid=" + areaid;
            }
            if(!TextUtils.isEmpty(partition)) {
                webParam.urlParam += "&partition=" + partition;
            }
            // platid=1 is always added, so urlParam is never empty and the substring below always
            // has a leading "&" to drop.
            webParam.urlParam += "&platid=1";
            if(!TextUtils.isEmpty(gameUid)) {
                webParam.urlParam += "&roleid=" + gameUid;
            }
            // Example: openId "o1", accountType "1" and all other keys empty give
            // "openid=o1&areaid=2&platid=1".
            webParam.urlParam = webParam.urlParam.substring(1);
        } catch (JSONException ex) {
            SlugLog.e("SlugWebParam", ex.getMessage());
        }
        return webParam;
    }

    @Override
    public String toString() {
        // clientType and urlParam are left out of this text.
        return "SlugWebParam{" +
                "videoKey='" + videoKey + '\'' +
                ", videoPlatForm='" + videoPlatForm + '\'' +
                ", videoStdFrom='" + videoStdFrom + '\'' +
                ", bliAppKey='" + bliAppKey + '\'' +
                ", bliAppSecret='" + bliAppSecret + '\'' +
                ", supportedOrientations=" + supportedOrientations +
                ", qqAppId='" + qqAppId + '\'' +
                ", wxAppId='" + wxAppId + '\'' +
                ", className='" + className + '\'' +
                ", webViewBackground='" + webViewBackground + '\'' +
                ", methodName='" + methodName + '\'' +
                ", isLayoutFullScreen=" + isLayoutFullScreen +
                '}';
    }
}
