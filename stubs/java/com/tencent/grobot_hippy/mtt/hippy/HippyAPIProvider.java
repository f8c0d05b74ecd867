package com.tencent.grobot_hippy.mtt.hippy;

import com.tencent.grobot_hippy.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.grobot_hippy.mtt.hippy.uimanager.HippyViewController;

import java.util.List;

/** Stand-in for Hippy's HippyAPIProvider (relocated copy): a package of native modules and view controllers. */
public interface HippyAPIProvider {
    /**
     * Hippy returns module providers keyed by class here, not instances.
     */
    List<HippyNativeModuleBase> getNativeModules(HippyEngineContext context);

    List<Class<? extends HippyViewController>> getControllers();
}
