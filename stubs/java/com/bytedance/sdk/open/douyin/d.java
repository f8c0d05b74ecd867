package com.bytedance.sdk.open.douyin;

import android.app.Activity;

/**
 * Stand-in for the Douyin open SDK's entry (under the name the code calls): keeps the client key and the
 * activity the Douyin app answers to, and hands out the API. The extras are what requests and answers carry.
 */
public final class d {
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    public static final String ACTION_REQUEST = "com.bytedance.sdk.open.REQUEST";
    public static final String EXTRA_TYPE = "douyin_type";
    public static final String EXTRA_CLIENT_KEY = "douyin_client_key";
    public static final String EXTRA_CALLER_PACKAGE = "douyin_caller_package";
    public static final String EXTRA_CALLER_ENTRY = "douyin_caller_entry";
    public static final String EXTRA_STATE = "douyin_state";
    public static final String EXTRA_SCOPE = "douyin_scope";
    public static final String EXTRA_MEDIA = "douyin_media";
    public static final String EXTRA_HASHTAGS = "douyin_hashtags";
    public static final String EXTRA_ERROR_CODE = "douyin_error_code";
    public static final String EXTRA_ERROR_MSG = "douyin_error_msg";
    public static final String EXTRA_SUB_CODE = "douyin_sub_code";
    public static final String EXTRA_AUTH_CODE = "douyin_auth_code";
    public static final String EXTRA_GRANTED = "douyin_granted";

    static String clientKey = "";
    static String callerEntry = "";

    private d() {
    }

    public static void init(String key, String entry) {
        clientKey = key;
        callerEntry = entry;
    }

    public static com.bytedance.sdk.open.douyin.e.a a(Activity activity) {
        return new com.bytedance.sdk.open.douyin.e.a(activity, clientKey, callerEntry);
    }
}
