package com.tencent.mtt.hippy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter;
import com.tencent.mtt.hippy.adapter.image.HippyImageLoader;
import com.tencent.mtt.hippy.bridge.bundleloader.HippyAssetBundleLoader;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.utils.ContextHolder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Hippy stand-in for the engine (a JS engine and renderer, not rebuilt). initEngine reads the core bundle (a file
 * path or an asset) and registers the providers' modules and controllers, answering on the main thread;
 * loadModule reads the module's bundle the same way and gives the root view that JS would fill. No JS runs: the
 * JS side's calls go through getEngineContext() (module manager, render manager).
 */
public class HippyEngine {

    public enum EngineInitStatus {
        STATUS_OK(0), STATUS_WRONG_STATE(-1), STATUS_CORE_BUNDLE_FAILED(-2);

        private final int value;

        EngineInitStatus(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public interface EngineListener {
        void onInitialized(EngineInitStatus statusCode, String msg);
    }

    public static class EngineInitParams {
        public Context context;
        public HippyImageLoader imageLoader;
        public boolean debugMode;
        public boolean enableLog;
        public String coreJSFilePath;
        public String coreJSAssetsPath;
        public HippyExceptionHandlerAdapter exceptionHandler;
        public List<HippyAPIProvider> providers;
    }

    public static class ModuleLoadParams {
        public Context context;
        public String componentName;
        public String jsAssetsPath;
        public String jsFilePath;
        public HippyMap jsParams;
    }

    final EngineInitParams initParams;
    private HippyEngineContext engineContext;
    private String coreBundle;
    private int nextInstanceId = 1;

    private HippyEngine(EngineInitParams params) {
        this.initParams = params;
    }

    public static HippyEngine create(EngineInitParams params) {
        if (params == null || params.context == null) {
            throw new IllegalArgumentException("engine init params need a context");
        }
        ContextHolder.initAppContext(params.context);
        return new HippyEngine(params);
    }

    public void initEngine(EngineListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (engineContext != null) {
                listener.onInitialized(EngineInitStatus.STATUS_WRONG_STATE, "engine already initialized");
                return;
            }
            try {
                coreBundle = readBundle(initParams.context, initParams.coreJSFilePath, initParams.coreJSAssetsPath);
            } catch (IOException e) {
                if (initParams.exceptionHandler != null) {
                    initParams.exceptionHandler.handleNativeException(e, true);
                }
                listener.onInitialized(EngineInitStatus.STATUS_CORE_BUNDLE_FAILED, "core bundle: " + e.getMessage());
                return;
            }
            engineContext = new HippyEngineContext(this, initParams.providers);
            listener.onInitialized(EngineInitStatus.STATUS_OK, null);
        });
    }

    static String readBundle(Context context, String filePath, String assetsPath) throws IOException {
        if (filePath != null) {
            return new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8);
        } else if (assetsPath != null) {
            return new HippyAssetBundleLoader(context, assetsPath).load();
        }
        throw new IOException("no bundle path");
    }

    public HippyRootView loadModule(ModuleLoadParams params) {
        if (engineContext == null) {
            throw new IllegalStateException("engine not initialized");
        }
        String bundle;
        try {
            bundle = readBundle(params.context, params.jsFilePath, params.jsAssetsPath);
        } catch (IOException e) {
            throw new IllegalStateException("module bundle of " + params.componentName + ": " + e.getMessage(), e);
        }
        HippyRootView root = new HippyRootView(new HippyInstanceContext(params.context, engineContext),
                nextInstanceId++, params, bundle);
        engineContext.addInstance(root);
        return root;
    }

    public void destroyModule(HippyRootView root) {
        if (engineContext != null && root != null) {
            engineContext.getRenderManager().deleteViews(root);
            engineContext.removeInstance(root);
        }
    }

    public void destroyEngine() {
        if (engineContext != null) {
            engineContext.getModuleManager().destroy();
        }
    }

    public HippyEngineContext getEngineContext() {
        return engineContext;
    }

    /** The text of the core bundle read by initEngine. */
    public String getCoreBundle() {
        return coreBundle;
    }

    public EngineInitParams getInitParams() {
        return initParams;
    }
}
