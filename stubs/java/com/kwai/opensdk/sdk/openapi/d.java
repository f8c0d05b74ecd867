package com.kwai.opensdk.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;

import com.kwai.opensdk.sdk.b.a.j;
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig;

import java.util.UUID;

/**
 * Stand-in for the Kwai share API: hands the request to the first installed Kwai app and answers as that app,
 * which looks up every content URI given (1 when each names a video with bytes, else -1 with the one that does not).
 */
public class d implements c {
    public static final String ACTION_SHARE = "com.kwai.opensdk.SHARE";
    private final Context context;
    private final String transaction = UUID.randomUUID().toString();
    private b listener;

    public d(Context context) {
        this.context = context;
    }

    /**
     * This stub drops the config, while the SDK keeps the one set.
     */
    @Override
    public void e(OpenSdkConfig config) {
    }

    @Override
    public void a(b listener) {
        this.listener = listener;
    }

    @Override
    public void b() {
        listener = null;
    }

    @Override
    public String d() {
        return transaction;
    }

    @Override
    public boolean c(j request, Activity activity) {
        String app = f.f.a.b.installed(activity, request.apps);
        if (app == null) {
            answer(-1005, "kwai app not installed");
            return false;
        }
        Intent intent = new Intent(ACTION_SHARE).setPackage(app).putExtra("transaction", request.b)
                .putExtra("command", request.a).putStringArrayListExtra("media", request.e.a)
                .putExtra("desc", request.e.b).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
        if (request.e.a == null || request.e.a.isEmpty()) {
            answer(-1, "no media");
            return true;
        }
        for (String uri : request.e.a) {
            try (Cursor cursor = activity.getContentResolver().query(Uri.parse(uri),
                    new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null)) {
                if (cursor == null || !cursor.moveToFirst() || cursor.getLong(1) <= 0) {
                    throw new java.io.FileNotFoundException("no video behind " + uri);
                }
            } catch (Exception e) {
                answer(-1, "cannot read " + uri + ": " + e);
                return true;
            }
        }
        answer(1, "ok");
        return true;
    }

    private void answer(int code, String msg) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onRespResult(new com.kwai.opensdk.sdk.model.base.b(code, msg));
            }
        });
    }
}
