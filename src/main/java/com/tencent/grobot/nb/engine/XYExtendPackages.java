package com.tencent.grobot.nb.engine;

import com.tencent.grobot.nb.component.XYEditTextController;
import com.tencent.grobot.nb.modules.JsCommonModule;
import com.tencent.grobot_hippy.mtt.hippy.HippyAPIProvider;
import com.tencent.grobot_hippy.mtt.hippy.HippyEngineContext;
import com.tencent.grobot_hippy.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.grobot_hippy.mtt.hippy.uimanager.HippyViewController;
import com.tencent.up.nb.core.utils.TLog;

import java.util.ArrayList;
import java.util.List;

/**
 * GRobot's Hippy package for its pages: the JsCommonModule module and the "TextInput" view.
 */
public class XYExtendPackages implements HippyAPIProvider {
    private static final String TAG = "XYExtendPackages";

    @Override
    public List<HippyNativeModuleBase> getNativeModules(HippyEngineContext context) {
        List<HippyNativeModuleBase> modules = new ArrayList<>();
        modules.add(new JsCommonModule(context));
        return modules;
    }

    @Override
    public List<Class<? extends HippyViewController>> getControllers() {
        List<Class<? extends HippyViewController>> controllers = new ArrayList<>();
        controllers.add(XYEditTextController.class);
        return controllers;
    }

    public void onPause() {
        TLog.d(TAG, "onPause");
    }

    public void onResume() {
        TLog.d(TAG, "onResume");
    }
}
