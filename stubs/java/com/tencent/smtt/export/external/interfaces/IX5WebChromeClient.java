package com.tencent.smtt.export.external.interfaces;

/** Stand-in for the X5 core's browser client types (the custom-view callback). */
public interface IX5WebChromeClient {
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
