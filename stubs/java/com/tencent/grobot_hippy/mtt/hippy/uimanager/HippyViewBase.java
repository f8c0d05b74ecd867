package com.tencent.grobot_hippy.mtt.hippy.uimanager;

/** Stand-in for Hippy's HippyViewBase (relocated copy): a view that hands its touches to the JS side. */
public interface HippyViewBase {
    NativeGestureDispatcher getGestureDispatcher();

    void setGestureDispatcher(NativeGestureDispatcher dispatcher);
}
