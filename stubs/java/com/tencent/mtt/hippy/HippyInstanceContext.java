package com.tencent.mtt.hippy;

import android.content.Context;
import android.content.ContextWrapper;

/** Hippy stand-in: the context of one loaded module (root view); its base is the context the module was loaded with. */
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
