/*
 * Supplies Hippy's engine with GRobot's native module and text input controller. As a side effect,
 * getNativeModules wires speech results and keyboard changes into events on that engine. Both
 * hooks are static single slots, so the engine that asked for modules last receives every later
 * event.
 */
package com.tencent.grobot.nb.engine;

import com.tencent.grobot.nb.NativeManager;
import com.tencent.grobot.nb.component.XYEditTextController;
import com.tencent.grobot.nb.modules.JsCommonModule;
import com.tencent.grobot.voice.VoiceService;
import com.tencent.grobot_hippy.mtt.hippy.HippyAPIProvider;
import com.tencent.grobot_hippy.mtt.hippy.HippyEngineContext;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyMap;
import com.tencent.grobot_hippy.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.grobot_hippy.mtt.hippy.uimanager.HippyViewController;
import com.tencent.up.nb.core.utils.TLog;

import java.util.ArrayList;
import java.util.List;

/**
 * GRobot's Hippy package for its pages: the JsCommonModule module and the "TextInput" view. The page's engine
 * gets speech text ("onSpeechToText": code, text) and the keyboard ("onKeyBoardShow": show, style, height) as events.
 */
public class XYExtendPackages implements HippyAPIProvider {
    private static final String TAG = "XYExtendPackages";

    @Override
    public List<HippyNativeModuleBase> getNativeModules(HippyEngineContext context) {
        List<HippyNativeModuleBase> modules = new ArrayList<>();
        modules.add(new JsCommonModule(context));
        // Each call replaces the previous speech listener with one bound to this engine context.
        VoiceService.setListener((code, text) -> context.sendEvent(null, "onSpeechToText",
                event("code", code, "text", text)));
        NativeManager.getInstance().setKeyBoardListener((show, style, height) -> context.sendEvent(null,
                "onKeyBoardShow", event("show", show, "style", style, "height", height)));
        return modules;
    }

    /**
     * Arguments alternate key and value. Keys must be Strings and the count must be even, or a
     * cast or index error is thrown. For example, event("code", 0, "text", "hi") gives {code: 0,
     * text: "hi"}.
     */
    private static HippyMap event(Object... keysAndValues) {
        HippyMap map = new HippyMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.pushObject((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Override
    public List<Class<? extends HippyViewController>> getControllers() {
        // Registers the controller class, not an instance; Hippy makes the instances.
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
