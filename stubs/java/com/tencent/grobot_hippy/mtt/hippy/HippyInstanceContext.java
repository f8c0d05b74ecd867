package com.tencent.grobot_hippy.mtt.hippy;

import android.content.Context;
import android.content.ContextWrapper;

/** Stand-in for Hippy's HippyInstanceContext (relocated copy): the context of a page's views, knowing its engine. */
public class HippyInstanceContext extends ContextWrapper {
    private final HippyEngineContext engineContext;

    public HippyInstanceContext(Context base, HippyEngineContext engineContext) {
        super(base);
        this.engineContext = engineContext;
    }

    public HippyEngineContext getEngineContext() {
        return engineContext;
    }
}
