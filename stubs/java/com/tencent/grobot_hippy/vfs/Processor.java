package com.tencent.grobot_hippy.vfs;

/**
 * Stand-in for Hippy's VFS processor (relocated copy): one link of the resource loader's chain. A request passes
 * the processors in order until one completes it (or the loader fetches it); the answer then passes back
 * through the processors that the request passed, in reverse. The defaults hand on.
 */
public abstract class Processor {
    public void handleRequestAsync(ResourceDataHolder holder, VfsManager.ProcessorCallback callback) {
        callback.goNext();
    }

    /** True when this processor completed the request. */
    public boolean handleRequestSync(ResourceDataHolder holder) {
        return false;
    }

    public void handleResponseAsync(ResourceDataHolder holder, VfsManager.ProcessorCallback callback) {
        callback.goNext();
    }

    public void handleResponseSync(ResourceDataHolder holder) {
    }
}
