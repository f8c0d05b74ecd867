package com.tencent.mtt.hippy;

import android.util.SparseArray;

import com.tencent.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter;
import com.tencent.mtt.hippy.adapter.image.HippyImageLoader;
import com.tencent.mtt.hippy.modules.HippyModuleManager;
import com.tencent.mtt.hippy.uimanager.RenderManager;

import java.util.List;

/** Hippy stand-in: what an engine holds: its modules, its view controllers and its loaded root views. */
public class HippyEngineContext {
    private final HippyEngine engine;
    private final HippyModuleManager moduleManager;
    private final RenderManager renderManager;
    private final SparseArray<HippyRootView> instances = new SparseArray<>();

    HippyEngineContext(HippyEngine engine, List<HippyAPIProvider> providers) {
        this.engine = engine;
        this.moduleManager = new HippyModuleManager(this, providers);
        this.renderManager = new RenderManager(this, providers);
    }

    public HippyModuleManager getModuleManager() {
        return moduleManager;
    }

    public RenderManager getRenderManager() {
        return renderManager;
    }

    public HippyRootView getInstance(int id) {
        return instances.get(id);
    }

    void addInstance(HippyRootView root) {
        instances.put(root.getInstanceId(), root);
    }

    void removeInstance(HippyRootView root) {
        instances.remove(root.getInstanceId());
    }

    public HippyImageLoader getImageLoader() {
        return engine.initParams.imageLoader;
    }

    public HippyExceptionHandlerAdapter getExceptionHandler() {
        return engine.initParams.exceptionHandler;
    }
}
