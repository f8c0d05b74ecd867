package com.kwai.opensdk.sdk.openapi;

import android.app.Activity;

import com.kwai.opensdk.sdk.b.a.j;
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig;

/** Stand-in: the Kwai share API. */
public interface c {
    void e(OpenSdkConfig config);

    void a(b listener);

    void b();

    String d();

    boolean c(j request, Activity activity);
}
