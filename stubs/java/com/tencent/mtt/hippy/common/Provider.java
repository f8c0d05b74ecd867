package com.tencent.mtt.hippy.common;

/** Hippy stand-in: builds a native module when the engine first needs it. */
public interface Provider<T> {
    T get();
}
