/*
 * Hippy native module that JS calls to write debug lines to logcat, test a promise round trip, and
 * open DebugActivity. Each method stands alone. Only debug reads engine state, finding a root view
 * by id through the module's engine context.
 */
package com.tencent.slugsdk.module;

import android.content.Intent;
import android.util.Log;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.HippyRootView;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.slugsdk.debug.DebugActivity;
import com.tencent.slugsdk.util.SlugLog;

/**
 * The annotation's name is the CLASSNAME constant, so JS addresses the module as "DebugModule";
 * TAG reuses the same text for logcat.
 */
@HippyNativeModule(name = DebugModule.CLASSNAME)
public class DebugModule extends HippyNativeModuleBase {
    static final String CLASSNAME = "DebugModule";
    private static final String TAG = CLASSNAME;

    public DebugModule(HippyEngineContext context) {
        super(context);
    }

    @HippyMethod(name = "log")
    public void log(String message){
        Log.d(TAG,message);
    }

    @HippyMethod(name = "helloNative")
    public void helloNative(HippyMap map){
        Log.d(TAG,map.getString("hello"));
    }

    @HippyMethod(name = "helloNativeWithPromise")
    public void helloNativeWithPromise(HippyMap map,Promise promise){
        // A null map would throw here, and the promise would never settle.
        Log.d(TAG,map.getString("hello"));

        HippyMap hippyMap = new HippyMap();
        hippyMap.pushInt("code",1);
        hippyMap.pushString("result","hello i am from native");
        // The promise always resolves with {code: 1, result: "hello i am from native"}; there is
        // no reject path.
        promise.resolve(hippyMap);
    }

    @HippyMethod(name = "debug")
    public void debug(int id){
        // Any failure, from the id lookup through the activity launch, is only logged; JS gets no
        // result.
        try {
            SlugLog.i(TAG, "start debug");
            HippyRootView rootView = mContext.getInstance(id);
            Intent intent = new Intent();
            // The root view's own context launches DebugActivity, so the module needs no stored
            // activity.
            intent.setClass(rootView.getContext(),DebugActivity.class);
            rootView.getContext().startActivity(intent);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }
}
