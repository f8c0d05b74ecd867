package com.tencent.grobot_hippy.mtt.hippy.modules.nativemodules;

import com.tencent.grobot_hippy.mtt.hippy.HippyEngineContext;

/** Stand-in for Hippy's native module base (relocated copy): a module that the JS side calls by name. */
public class HippyNativeModuleBase {
    protected final HippyEngineContext mContext;

    public HippyNativeModuleBase(HippyEngineContext context) {
        mContext = context;
    }

    public void destroy() {
    }
}
