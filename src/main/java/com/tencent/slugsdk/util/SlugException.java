/*
 * Carries a message and, optionally, the underlying cause; getMd5FileName throws it for an empty
 * url or a failed digest.
 */
package com.tencent.slugsdk.util;

/**
 * Checked error of the SDK's own helpers (a name that can't be made, a request that can't be built).
 */
public class SlugException extends Exception {
    public SlugException(String message) {
        super(message);
    }

    public SlugException(String message, Throwable cause) {
        super(message, cause);
    }
}
