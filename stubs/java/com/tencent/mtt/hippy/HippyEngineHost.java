package com.tencent.mtt.hippy;

import android.app.Application;

import com.tencent.mtt.hippy.bridge.bundleloader.HippyBundleLoader;

import java.util.List;

/** Hippy stand-in: the older way of setting up an engine, by a host that gives bundle loader, configs and providers. */
public abstract class HippyEngineHost {
    protected final Application application;

    public HippyEngineHost(Application application) {
        this.application = application;
    }

    protected abstract HippyBundleLoader getCoreBundleLoader();

    public abstract HippyGlobalConfigs getHippyGlobalConfigs();

    protected abstract List<HippyAPIProvider> getPackages();

    protected boolean enableHippyBufferBridge() {
        return false;
    }
}
