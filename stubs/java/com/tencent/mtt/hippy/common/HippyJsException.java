package com.tencent.mtt.hippy.common;

/** Hippy stand-in: an error thrown by the JS side, with its JS stack. */
public class HippyJsException extends RuntimeException {
    private final String stack;

    public HippyJsException(String message, String stack) {
        super(message);
        this.stack = stack;
    }

    public String getStack() {
        return stack;
    }
}
