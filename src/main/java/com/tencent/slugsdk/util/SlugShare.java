/*
 * Shares a web page, made of a title, description, link and optional image, to one of two
 * messaging apps, picking the target from a JSON "scene" value of 1 or 2. The WX path builds the
 * message on a background thread so it can download a thumbnail, then hops to the activity's UI
 * thread to register the app and send the request. The QQ path runs on the caller's thread and
 * reaches its SDK entirely by reflection, so it compiles without that SDK. Failures at every stage
 * are caught and logged; neither method reports success or failure to the caller.
 */
package com.tencent.slugsdk.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.slugsdk.config.SlugConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class SlugShare {
    private static final String TAG =   "SlugShare";

    /**
     * 分享网页到微信
     * @param json
     *  scene：1 朋友圈，2 好友；以及 title、desc、url、imgUrl
     */
    public static void sendToWeixin(JSONObject json, Activity activity){
        // Reads and checks the JSON on the calling thread, then hands the network and send work to
        // a new thread.
        try{
            SlugLog.i(TAG,"start sendToWeixin, json:"+json.toString());
            int scene=json.getInt("scene");
            // Any scene value other than 1 or 2 returns silently, with nothing logged.
            if(scene!=1&&scene!=2){
                return;
            }
            String appId= SlugConfig.getInstance().getWxAppId();
            // getString throws if a key is missing (the image is optional). The outer catch logs it and nothing is shared.
            final String title=json.getString("title");
            final String desc=json.getString("desc");
            final String url=json.getString("url");
            // optString returns an empty string when the key is absent, so the http check below
            // skips the download and the message is sent without a thumbnail.
            final String imgUrl=json.optString("imgUrl");
            SlugLog.i(TAG,"sendToWeixin title:"+title+";desc:"+desc+";url:"+url+" ;imageUrl:"+imgUrl);
            // The thumbnail download cannot run on the UI thread, so a plain thread does it; the
            // request is then posted back to the activity's UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 初始化一个WXWebpageObject对象，填写分享的网页地址
                        WXWebpageObject webpageObj = new WXWebpageObject();
                        webpageObj.webpageUrl = url;

                        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                        final WXMediaMessage msg = new WXMediaMessage(webpageObj);
                        msg.mediaObject = webpageObj;

                        // 标题、描述，缩略图默认为空
                        msg.title = title;
                        msg.description = desc;
                        msg.thumbData = null;



                        //拉取缩略图
                        if(imgUrl!=null&&imgUrl.toLowerCase().trim().startsWith("http")){
                            HttpURLConnection conn = null;
                            try{
                                URL url = new URL(imgUrl);
                                conn = (HttpURLConnection) url
                                        .openConnection();
                                // Connect and read are each capped at 2000 ms, which bounds how
                                // long the share can be delayed by a slow image host.
                                conn.setConnectTimeout(2 * 1000);
                                conn.setReadTimeout(2 * 1000);
                                InputStream input = conn.getInputStream();
                                Bitmap bitmap = BitmapFactory.decodeStream(input);
                                input.close();
                                conn.disconnect();
                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                // If the stream cannot be decoded, decodeStream returns null and
                                // this call throws. The catch below then leaves thumbData null and
                                // the share still goes ahead.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                msg.thumbData = out.toByteArray();
                                out.close();
                                bitmap.recycle();
                            }catch (Exception e){
                                SlugLog.e(TAG,e);
                                if (conn != null) {
                                    conn.disconnect();
                                }
                            }
                        }



                        // 构造一个Req
             final int mTargetScene=scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = "msdkwebpage";
                                req.message = msg;
                                req.scene = mTargetScene;
                                // 发送前先将应用注册到微信
                                IWXAPI api = WXAPIFactory.createWXAPI(activity, appId,false);
                                api.registerApp(appId);
                                api.sendReq(req);
                            }
                        });

                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            }).start();
        }catch (Exception e){
           SlugLog.e(TAG,e);
        }
    }

    public static  void sendToQQ(JSONObject json, Activity activity){
        try{
            SlugLog.i(TAG,"start sendToQQ, json:"+json.toString());
            int scene=json.getInt("scene");
            if(scene!=1&&scene!=2){
                SlugLog.e(TAG,"sendToQQ scene error，scene："+scene);
                return;
            }
            String appId= SlugConfig.getInstance().getQqAppId();
            String title=json.getString("title");
            String desc=json.getString("desc");
            String url=json.getString("url");
            String imgUrl=json.optString("imgUrl");
            SlugLog.i(TAG,"sendToQQ title:"+title+";desc:"+desc+";url:"+url+" ;imageUrl:"+imgUrl);
            try{
                Bundle params = new Bundle();
                // Both scenes use req_type 1. Scene 1 passes imageUrl as a list, which is empty
                // when imgUrl is empty; scene 2 passes it as a single string, which may be empty.
                if (scene==1) {
                    ArrayList<String> imageUrls = new ArrayList();
                    if(!SlugUtil.strIsEmpty(imgUrl)){
                        imageUrls.add(imgUrl);
                    }
                    params.putInt("req_type", 1);
                    params.putString( "title", title);
                    params.putString( "summary", desc);
                    params.putString("targetUrl",url);
                    params.putStringArrayList("imageUrl",imageUrls);
                } else {
                    params.putInt("req_type", 1);
                    params.putString(  "title", title);
                    params.putString("summary",desc);
                    params.putString("targetUrl", url);
                    params.putString("imageUrl", imgUrl);
                }

                Object tencentObject = null;
                // Class.forName throws ClassNotFoundException when the SDK is not on the
                // classpath; the outer catch at the end logs it as an API error.
                Class tencentClass = Class.forName("com.tencent.tauth.Tencent");
                try {
                    Method createInstanceMethod = tencentClass.getDeclaredMethod("createInstance", String.class, Context.class);
                    // createInstance is static, so it is invoked with a null receiver.
                    tencentObject = createInstanceMethod.invoke(null, appId, activity);
                }catch (Exception e){
                    SlugLog.e(TAG, e.getMessage());
                }

                // A failed createInstance leaves the object null, so the method returns here
                // without attempting any share.
                if(tencentObject==null){
                    SlugLog.e(TAG, "sendToQQ tencentObject is null");
                    return;
                }

                Class uiListenerClass = Class.forName("com.tencent.tauth.IUiListener");
                // The dynamic proxy satisfies the listener parameter. Its handler returns null for
                // every method, so all callbacks are ignored.
                final Object uiListenerObject = Proxy.newProxyInstance(uiListenerClass.getClassLoader()
                        , new Class[]{uiListenerClass}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
                        return null;
                    }
                });

                // Scene 1 calls shareToQzone and scene 2 calls shareToQQ, each with the activity,
                // the bundle and the proxy listener.
                if (scene==1) {
                    Method shareToQzoneMethod = tencentClass.getDeclaredMethod("shareToQzone", Activity.class, Bundle.class, uiListenerClass);
                    shareToQzoneMethod.invoke(tencentObject, activity, params, uiListenerObject);
                } else {
                    Method shareToQQMethod = tencentClass.getDeclaredMethod("shareToQQ", Activity.class, Bundle.class, uiListenerClass);
                    shareToQQMethod.invoke(tencentObject, activity, params, uiListenerObject);
                }

            }catch (Exception e){
                SlugLog.e(TAG, "sendToQQ api error :" + e);
            }
        }catch (Exception e){
            SlugLog.e(TAG, "sendToQQ error :" + e);
        }
    }
}
