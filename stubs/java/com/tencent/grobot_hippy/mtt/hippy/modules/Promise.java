package com.tencent.grobot_hippy.mtt.hippy.modules;

/** Stand-in for Hippy's Promise (relocated copy): holds what a native method answers to the JS side. */
public class Promise {
    private boolean settled;
    private boolean rejected;
    private Object value;

    public void resolve(Object result) {
        settle(false, result);
    }

    public void reject(Object error) {
        settle(true, error);
    }

    /**
     * Only the first answer is kept here, while Hippy sends the answer on to the JS side.
     */
    private synchronized void settle(boolean reject, Object v) {
        if (!settled) {
            settled = true;
            rejected = reject;
            value = v;
        }
    }

    public synchronized boolean isSettled() {
        return settled;
    }

    public synchronized boolean isRejected() {
        return rejected;
    }

    public synchronized Object getValue() {
        return value;
    }
}
