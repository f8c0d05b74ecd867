package com.tencent.mtt.hippy.modules;

/** Hippy stand-in: the answer a native method gives back to a JS call; holds the value it settled with. */
public class Promise {
    private boolean settled;
    private boolean rejected;
    private Object value;

    public void resolve(Object value) {
        settle(value, false);
    }

    public void reject(Object error) {
        settle(error, true);
    }

    private synchronized void settle(Object v, boolean isError) {
        if (settled) {
            return;
        }
        settled = true;
        rejected = isError;
        value = v;
        notifyAll();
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
