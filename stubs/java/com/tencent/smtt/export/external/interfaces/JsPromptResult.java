package com.tencent.smtt.export.external.interfaces;

/** Stand-in for the X5 core's answer to a page's prompt(). */
public interface JsPromptResult {
    void confirm(String value);

    void cancel();
}
