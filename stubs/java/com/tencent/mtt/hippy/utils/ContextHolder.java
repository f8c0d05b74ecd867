package com.tencent.mtt.hippy.utils;

import android.content.Context;

/** Hippy stand-in: the application context the engine was created with. */
public final class ContextHolder {
    private static Context appContext;

    private ContextHolder() {
    }

    public static void initAppContext(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
