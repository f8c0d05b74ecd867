package com.bilibili.open;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the Bilibili sign-in SDK: hands the OAuth request to the Bilibili app and answers as that app
 * with a fresh authorization code (an error when no client key was set).
 */
public final class BiliOAuth {
    public static final String PACKAGE = "tv.danmaku.bili";

    public interface Callback {
        void onCode(String code);

        void onError(int code, String msg);
    }

    private BiliOAuth() {
    }

    public static void authorize(Activity activity, String clientKey, Callback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (clientKey == null || clientKey.isEmpty()) {
            main.post(() -> callback.onError(-1, "no client key"));
            return;
        }
        activity.startActivity(new Intent("com.bilibili.open.OAUTH").setPackage(PACKAGE).putExtra("client_id", clientKey));
        String code = UUID.randomUUID().toString().replace("-", "");
        main.post(() -> callback.onCode(code));
    }
}
