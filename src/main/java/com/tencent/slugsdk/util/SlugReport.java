/*
 * Sends an error message to REPORT_URL. The SlugConfig switch is checked on the caller's thread;
 * then a new thread named after TAG posts a JSON body through SlugUtil.requestPost, and its
 * callbacks only log the outcome. The body is built in getParameter, so the openid and platform
 * are read when the request is made, not when reportInNewThread was called.
 */
package com.tencent.slugsdk.util;

import com.tencent.slugsdk.config.SlugConfig;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * Error reports to the SDK's report server, sent on their own thread when the remote config turned reporting on.
 */
public class SlugReport {
    private static final String TAG = "SlugReport";
    public static final String REPORT_URL = "https://api.example/slugsdk/report";

    public static void reportInNewThread(final String message) {
        // When reporting is off, the message only goes to the log.
        if (!SlugConfig.getInstance().isEnableReport()) {
            SlugLog.i(TAG, "report off: " + message);
            return;
        }
        // A fresh thread per report, not the ThreadPoolManager pool, keeps the request off the
        // caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SlugUtil.requestPost(REPORT_URL, new SlugUtil.RequestCallback() {
                    @Override
                    public String getParameter() {
                        JSONObject body = new JSONObject();
                        // A failing put is logged, and the body is sent with the fields added
                        // before it.
                        try {
                            body.put("message", message);
                            body.put("sdkVersion", SlugConfig.SDK_VERSION);
                            body.put("openid", SlugConfig.getInstance().getOpenId());
                            body.put("platform", SlugConfig.getInstance().getLoginPlatformType());
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                        return body.toString();
                    }

                    @Override
                    public void failedCallback(String str) {
                        SlugLog.e(TAG, "report failed: " + str);
                    }

                    @Override
                    public void successCallback(InputStream inputStream) {
                        SlugLog.i(TAG, "reported: " + message);
                    }
                });
            }
        }, TAG).start();
    }
}
