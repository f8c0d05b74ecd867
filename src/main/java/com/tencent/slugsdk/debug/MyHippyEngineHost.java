/*
 * Hippy engine host that loads the core JS bundle from app assets, builds global configs with a
 * local exception handler and a SlugImageLoader, and registers a single SlugAPIProvider. The
 * application is used for the bundle loader and the config context, while the separate context
 * goes to the image loader and the API provider. Only JS exceptions are logged; native exceptions
 * and tracing details are discarded.
 */
package com.tencent.slugsdk.debug;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.HippyEngineHost;
import com.tencent.mtt.hippy.HippyGlobalConfigs;
import com.tencent.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter;
import com.tencent.mtt.hippy.bridge.bundleloader.HippyAssetBundleLoader;
import com.tencent.mtt.hippy.bridge.bundleloader.HippyBundleLoader;
import com.tencent.mtt.hippy.common.HippyJsException;
import com.tencent.slugsdk.SlugAPIProvider;
import com.tencent.slugsdk.adapter.SlugImageLoader;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class MyHippyEngineHost extends HippyEngineHost {

    private Application mApplication;
    private Context context;

    public MyHippyEngineHost(Application application, Context context) {
        super(application);
        this.mApplication = application;
        this.context = context;
    }

    @Override
    protected HippyBundleLoader getCoreBundleLoader() {
        // Reads the bundle named vendor.android.js from the application's assets.
        return new HippyAssetBundleLoader(mApplication, "vendor.android.js");
    }

    @Override
    public HippyGlobalConfigs getHippyGlobalConfigs() {
        // Each call creates new handler and image loader instances instead of reusing earlier
        // ones.
        return new HippyGlobalConfigs.Builder()
                .setContext(this.mApplication)
                .setExceptionHandler(new MyExceptionHandler())
                .setImageLoaderAdapter(new SlugImageLoader(context))
                .build();
    }

    @Override
    protected List<HippyAPIProvider> getPackages() {
        List<HippyAPIProvider> providers = new ArrayList<>();
        providers.add(new SlugAPIProvider(context));
        return providers;
    }

    @Override
    protected boolean enableHippyBufferBridge() {
        //used to enable the communication protocol supporting HippyBuffer
        return true;
    }

    /**
     * Inner, non-static class, so each instance holds a reference to its enclosing host.
     */
    @Deprecated
    private class MyExceptionHandler implements HippyExceptionHandlerAdapter {

        @Override
        public void handleNativeException(Exception e, boolean haveCaught) {

        }

        @Override
        public void handleJsException(HippyJsException hippyJsException) {
            // Message and stack are joined with no separator, and a null message prints as "null".
            Log.e("hippyerror", hippyJsException.getMessage() + hippyJsException.getStack());
        }

        @Override
        public void handleBackgroundTracing(String details) {

        }
    }
}
