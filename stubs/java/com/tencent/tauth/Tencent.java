package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * QQ SDK stand-in. Shares hand the share's fields and the app id to the QQ app (package com.tencent.mobileqq) as an
 * intent; without QQ installed, or before the user's permission is granted, the listener is told of an error.
 */
public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_SHARE_QQ = "com.tencent.tauth.action.SHARE_TO_QQ";
    public static final String ACTION_SHARE_QZONE = "com.tencent.tauth.action.SHARE_TO_QZONE";

    private static boolean permissionGranted;
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public static Tencent createInstance(String appId, Context context) {
        return appId == null || appId.isEmpty() ? null : new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(ACTION_SHARE_QQ, activity, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(ACTION_SHARE_QZONE, activity, params, listener);
    }

    private void share(String action, Activity activity, Bundle params, IUiListener listener) {
        if (!permissionGranted) {
            listener.onError("permission not granted");
            return;
        }
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError("QQ not installed");
            return;
        }
        activity.startActivity(new Intent(action).setPackage(QQ_PACKAGE).putExtras(params).putExtra("appid", appId));
        // Success is reported as soon as QQ is started, while the QQ SDK reports the result only
        // after QQ hands it back to the calling activity.
        listener.onComplete(null);
    }
}
