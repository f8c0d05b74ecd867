package com.tencent.grobot_hippy.mtt.hippy.common;

/** Stand-in for Hippy's HippyJsException (relocated copy): an error of the page's JS, with its stack. */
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
