package com.bytedance.sdk.open.douyin.e;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.b.b.b;
import com.bytedance.sdk.open.aweme.f.c;
import com.bytedance.sdk.open.douyin.d;

import java.util.ArrayList;

/**
 * Stand-in for the Douyin open API: sends share and sign-in requests to the Douyin app (type 3 share, 1 sign-in)
 * and reads the app's answer (type 4 share, 2 sign-in) into a response for the handler.
 */
public class a {
    private static final String TAG = "DouyinOpenApi";
    private final Activity activity;
    private final String clientKey;
    private final String callerEntry;

    public a(Activity activity, String clientKey, String callerEntry) {
        this.activity = activity;
        this.clientKey = clientKey;
        this.callerEntry = callerEntry;
    }

    public boolean share(ArrayList<Uri> media, ArrayList<String> hashtags, String state) {
        Intent intent = request(3, state);
        intent.putParcelableArrayListExtra(d.EXTRA_MEDIA, media);
        intent.putStringArrayListExtra(d.EXTRA_HASHTAGS, hashtags);
        for (Uri uri : media) {
            activity.grantUriPermission(d.DOUYIN_PACKAGE, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return send(intent);
    }

    public boolean authorize(Authorization.Request request) {
        Intent intent = request(1, request.state);
        intent.putExtra(d.EXTRA_SCOPE, request.scope);
        return send(intent);
    }

    /** Reads an answer of the app; false (and onErrorIntent) when the intent is none. */
    public boolean b(Intent intent, com.bytedance.sdk.open.aweme.b.a.a handler) {
        if (intent == null || !intent.hasExtra(d.EXTRA_TYPE)) {
            handler.onErrorIntent(intent);
            return false;
        }
        int type = intent.getIntExtra(d.EXTRA_TYPE, 0);
        b response;
        if (type == 4) {
            c share = new c();
            share.b = intent.getIntExtra(d.EXTRA_SUB_CODE, 0);
            response = share;
        } else if (type == 2) {
            Authorization.Response auth = new Authorization.Response();
            auth.authCode = intent.getStringExtra(d.EXTRA_AUTH_CODE);
            auth.state = intent.getStringExtra(d.EXTRA_STATE);
            auth.grantedPermissions = intent.getStringExtra(d.EXTRA_GRANTED);
            response = auth;
        } else {
            handler.onErrorIntent(intent);
            return false;
        }
        response.errorCode = intent.getIntExtra(d.EXTRA_ERROR_CODE, 0);
        response.errorMsg = intent.getStringExtra(d.EXTRA_ERROR_MSG);
        handler.onResp(response);
        return true;
    }

    private Intent request(int type, String state) {
        return new Intent(d.ACTION_REQUEST).setPackage(d.DOUYIN_PACKAGE)
                .putExtra(d.EXTRA_TYPE, type)
                .putExtra(d.EXTRA_CLIENT_KEY, clientKey)
                .putExtra(d.EXTRA_CALLER_PACKAGE, activity.getPackageName())
                .putExtra(d.EXTRA_CALLER_ENTRY, callerEntry)
                .putExtra(d.EXTRA_STATE, state);
    }

    private boolean send(Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no douyin app: " + e);
            return false;
        }
    }
}
