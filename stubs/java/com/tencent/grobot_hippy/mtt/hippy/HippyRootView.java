package com.tencent.grobot_hippy.mtt.hippy;

import android.widget.FrameLayout;

/** Stand-in for Hippy's HippyRootView (relocated copy): the root of one loaded page module. */
public class HippyRootView extends FrameLayout {
    private final HippyEngine.ModuleLoadParams loadParams;

    public HippyRootView(HippyInstanceContext context, HippyEngine.ModuleLoadParams loadParams) {
        super(context);
        this.loadParams = loadParams;
    }

    public HippyEngine.ModuleLoadParams getLoadParams() {
        return loadParams;
    }
}
