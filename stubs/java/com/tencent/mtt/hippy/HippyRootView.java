package com.tencent.mtt.hippy;

import android.widget.FrameLayout;

/** Hippy stand-in: the root view of one loaded module; the component's views are added under it. */
public class HippyRootView extends FrameLayout {
    private final int instanceId;
    private final HippyEngine.ModuleLoadParams loadParams;
    private final String bundle;

    public HippyRootView(HippyInstanceContext context, int instanceId, HippyEngine.ModuleLoadParams loadParams,
            String bundle) {
        super(context);
        this.instanceId = instanceId;
        this.loadParams = loadParams;
        this.bundle = bundle;
    }

    public int getInstanceId() {
        return instanceId;
    }

    public HippyEngine.ModuleLoadParams getLoadParams() {
        return loadParams;
    }

    /** The text of the JS bundle that the module was loaded from. */
    public String getBundle() {
        return bundle;
    }
}
