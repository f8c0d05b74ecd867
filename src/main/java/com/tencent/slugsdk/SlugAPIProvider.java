/*
 * Registers this SDK's view controllers and native modules with the Hippy engine. getControllers
 * supplies the webview, video and image controller classes. getNativeModules supplies providers
 * that build modules on demand, and adds a debug module only when SlugUtil reports debug mode. The
 * contexts given to the constructor are stored and handed to each SlugSDKModule the engine
 * creates.
 */
package com.tencent.slugsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.common.Provider;
import com.tencent.mtt.hippy.modules.javascriptmodules.HippyJavaScriptModule;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.mtt.hippy.uimanager.HippyViewController;
import com.tencent.slugsdk.module.DebugModule;
import com.tencent.slugsdk.module.SlugSDKModule;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;
import com.tencent.slugsdk.view.SlugSDKImageViewController;
import com.tencent.slugsdk.view.SlugSDKVideoController;
import com.tencent.slugsdk.view.SlugSDKWebviewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SlugAPIProvider implements HippyAPIProvider {
    private final String TAG = "SlugAPIProvider";
    private Context actContext;
    private Activity activity;

    public SlugAPIProvider(Context activity) {
        actContext = activity;
    }

    /**
     * actContext may be any Context while activity is the host Activity; both are passed unchanged
     * to SlugSDKModule.init.
     */
    public SlugAPIProvider(Context activity, Activity mainAct) {
        actContext = activity;
        this.activity = mainAct;
    }

    /**
     * Leaves actContext and activity null; they are still passed to init when SlugSDKModule is
     * created.
     */
    public SlugAPIProvider() {

    }

    @Override
    public List<Class<? extends HippyViewController>> getControllers() {
        List<Class<? extends HippyViewController>> list = new ArrayList<>();
        SlugLog.i(TAG, "regist MyViewController");
        list.add(SlugSDKWebviewController.class);
        list.add(SlugSDKVideoController.class);
        list.add(SlugSDKImageViewController.class);
        return list;
    }

    @Override
    public List<Class<? extends HippyJavaScriptModule>> getJavaScriptModules() {
        return null;
    }

    @Override
    public Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> getNativeModules(
            HippyEngineContext context) {
        Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> nativeModules = new HashMap<>();
        // DebugModule is registered only when this check passes, so otherwise scripts have no
        // DebugModule to call.
        if (SlugUtil.sdkInDebug()) {
            nativeModules.put(DebugModule.class, new Provider<HippyNativeModuleBase>() {
                @Override
                public HippyNativeModuleBase get() {
                    return new DebugModule(context);
                }
            });
        }
        // Each Provider builds its module only when get is called, and captures the engine context
        // passed to this method.
        nativeModules.put(SlugSDKModule.class, new Provider<HippyNativeModuleBase>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public HippyNativeModuleBase get() {
                SlugLog.i(TAG, "regist SlugSDKModule");
                SlugSDKModule module = new SlugSDKModule(context);
                // init must follow construction so the module receives the stored contexts;
                // activity is null after the one-argument constructor, and both are null after the
                // no-argument one.
                module.init(actContext, activity);
                return module;
            }
        });
        return nativeModules;
    }
}
