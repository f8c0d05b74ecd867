package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

/** Stand-in for the X5 core's request of a page resource (the members called). */
public interface WebResourceRequest {
    Uri getUrl();

    boolean isForMainFrame();
}
