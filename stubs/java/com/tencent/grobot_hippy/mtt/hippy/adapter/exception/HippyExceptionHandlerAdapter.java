package com.tencent.grobot_hippy.mtt.hippy.adapter.exception;

import com.tencent.grobot_hippy.mtt.hippy.common.HippyJsException;

/** Stand-in for Hippy's exception adapter (relocated copy): the host's handler of the engine's errors. */
public interface HippyExceptionHandlerAdapter {
    void handleJsException(HippyJsException exception);

    void handleNativeException(Exception exception, boolean haveCaught);

    void handleBackgroundTracing(String details);
}
