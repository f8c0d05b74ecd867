package com.tencent.smtt.sdk;

/** Stand-in for the X5 core's download listener; WebView hands Android's download events to it. */
public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
