package com.tencent.grobot_hippy.mtt.hippy.common;

/** Stand-in for Hippy's Callback (relocated copy): one result or an error. */
public interface Callback<T> {
    void callback(T result, Throwable e);
}
