/*
 * Handles results coming back from the Douyin open SDK. onCreate gets the API object from d.a and
 * passes it the launching intent together with this activity, which implements the callback
 * interface. onResp then forwards type-4 results to the client listener and type-2 authorization
 * results to the login listener. Both listeners are read from DouYinShare.INSTANCE when the
 * response arrives, and the activity finishes after any response or an error intent.
 */
package com.tencent.icreate_douyin.douyinapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.b.a.a;
import com.bytedance.sdk.open.aweme.b.b.b;
import com.bytedance.sdk.open.aweme.f.c;
import com.bytedance.sdk.open.douyin.d;
import com.tencent.icreate_douyin.DouYinClientListener;
import com.tencent.icreate_douyin.DouYinLoginListener;
import com.tencent.icreate_douyin.DouYinShare;

public class DouYinCallActivity extends Activity implements a {
    com.bytedance.sdk.open.douyin.e.a douYinOpenApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        douYinOpenApi = d.a(this);
        douYinOpenApi.b(getIntent(), this);
    }
    public static String TAG = "DouYinCallActivity";
    @Override
    public void onErrorIntent(Intent intent) {
        Log.e(TAG, "intent出错啦");
        finish();
    }

    /**
     * Incoming requests are ignored, and unlike the other callbacks this one leaves the activity
     * open.
     */
    @Override
    public void onReq(com.bytedance.sdk.open.aweme.b.b.a baseReq) {

    }

    @Override
    public void onResp(b baseResp) {
        // For the client listener, errorCode 0 means success. Otherwise a subcode b of 20013 goes
        // to onCancel and any other subcode goes to onFailed. For example, errorCode -2 with b
        // 20013 calls onCancel(errorMsg).
        if (baseResp.getType() == 4) {
            c response = (c) baseResp;
            Log.e(TAG,"分享失败,errorCode: " + response.errorCode + ",subcode:"+response.b+" Error Msg : " +response.errorMsg);
            DouYinClientListener clientListener = DouYinShare.INSTANCE.getClientListener();
            // With no listener registered, the result is only logged and the activity still
            // finishes.
            if (clientListener != null) {
                if (response.errorCode == 0) {
                    clientListener.onSuccess();
                }else {
                    if (response.b == 20013) {
                        clientListener.onCancel(response.errorMsg);
                    }else {
                        clientListener.onFailed(response.b,response.errorMsg);
                    }
                }
            }

        }
        if(baseResp.getType() == 2) {
            Authorization.Response response = (Authorization.Response) baseResp;
            DouYinLoginListener loginListener = DouYinShare.INSTANCE.getLoginListener();
            // The outcome comes from isSuccess() rather than errorCode. Success hands over only
            // the authCode, while failure passes state, errorCode and errorMsg.
            if(baseResp.isSuccess()) {
                if (loginListener != null) {
                    loginListener.onSuccess(response.authCode);
                }

                Log.e(TAG, "授权成功，获得权限：" + response.grantedPermissions);
            } else {
                if (loginListener != null) {
                    loginListener.onFailed(response.state, response.errorCode, response.errorMsg);
                }
                Log.e(TAG, "授权失败" + response.grantedPermissions);
            }
        }
        // This runs for every response, so the activity also closes for types other than 2 and 4.
        finish();
    }
}
