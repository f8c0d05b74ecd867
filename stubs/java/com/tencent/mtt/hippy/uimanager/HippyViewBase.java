package com.tencent.mtt.hippy.uimanager;

/** Hippy stand-in: a native view that hands its touches to JS through a gesture dispatcher. */
public interface HippyViewBase {
    NativeGestureDispatcher getGestureDispatcher();

    void setGestureDispatcher(NativeGestureDispatcher dispatcher);
}
