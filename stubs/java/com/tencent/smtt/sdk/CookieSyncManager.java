package com.tencent.smtt.sdk;

import android.content.Context;
import android.webkit.CookieManager;

/** Stand-in for the X5 core's cookie sync: hands on to Android's CookieManager. */
public class CookieSyncManager {
    private static CookieSyncManager instance;

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (instance == null) instance = new CookieSyncManager();
        return instance;
    }

    public static synchronized CookieSyncManager getInstance() {
        if (instance == null) throw new IllegalStateException("createInstance() needs to be called first");
        return instance;
    }

    public void sync() {
        CookieManager.getInstance().flush();
    }
}
