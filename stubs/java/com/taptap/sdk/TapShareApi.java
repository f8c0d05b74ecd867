package com.taptap.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;

/**
 * Stand-in for the TapTap share SDK: hands the files to the TapTap app; answers 0, or -1 when a file is missing.
 */
public final class TapShareApi {
    public static final String PACKAGE = "com.taptap";

    public interface Callback {
        void onResult(int code, String msg);
    }

    private TapShareApi() {
    }

    public static void share(Activity activity, ArrayList<String> paths, String title, Callback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        for (String path : paths) {
            if (!new File(path).isFile()) {
                main.post(() -> callback.onResult(-1, "no file " + path));
                return;
            }
        }
        activity.startActivity(new Intent(Intent.ACTION_SEND_MULTIPLE).setPackage(PACKAGE)
                .putStringArrayListExtra("paths", paths).putExtra("title", title));
        main.post(() -> callback.onResult(0, "ok"));
    }
}
