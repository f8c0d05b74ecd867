package com.tencent.grobot_hippy.mtt.hippy.uimanager;

/** Stand-in for Hippy's NativeGestureDispatcher (relocated copy): only a type here, the JS side takes no touches. */
public class NativeGestureDispatcher {
}
