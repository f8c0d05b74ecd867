package com.xingin.xhs.open;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Stand-in for the Xiaohongshu share SDK: hands the files to the app; answers 0 with a session id, or -1 when
 * the app key is unset or a file is missing.
 */
public final class XhsShareApi {
    public static final String PACKAGE = "com.xingin.xhs";

    public interface Callback {
        void onResult(int code, String sessionId, String msg);
    }

    private XhsShareApi() {
    }

    public static void share(Activity activity, String appKey, ArrayList<String> paths, String title, Callback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (appKey == null || appKey.isEmpty()) {
            main.post(() -> callback.onResult(-1, null, "no app key"));
            return;
        }
        for (String path : paths) {
            if (!new File(path).isFile()) {
                main.post(() -> callback.onResult(-1, null, "no file " + path));
                return;
            }
        }
        activity.startActivity(new Intent(Intent.ACTION_SEND_MULTIPLE).setPackage(PACKAGE)
                .putStringArrayListExtra("paths", paths).putExtra("title", title));
        String session = UUID.randomUUID().toString();
        main.post(() -> callback.onResult(0, session, "ok"));
    }
}
