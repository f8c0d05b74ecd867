package com.tencent.smtt.sdk;

/** Stand-in for the X5 core's value callback (the answer of a script or a file chooser). */
public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
