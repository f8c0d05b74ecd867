package com.tencent.mtt.hippy.modules.javascriptmodules;

/** Hippy stand-in: the JS module that receives native events. */
public interface EventDispatcher extends HippyJavaScriptModule {
    void receiveNativeEvent(String eventName, Object params);
}
