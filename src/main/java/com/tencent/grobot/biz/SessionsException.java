/*
 * Checked exception raised when a session config cannot be parsed or lacks required fields; it can
 * keep the parse error as its cause.
 */
package com.tencent.grobot.biz;

/**
 * A session's settings that cannot open a page.
 */
public class SessionsException extends Exception {
    public SessionsException(String message) {
        super(message);
    }

    public SessionsException(String message, Throwable cause) {
        super(message, cause);
    }
}
