package com.tencent.grobot_hippy.mtt.hippy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.grobot_hippy.mtt.hippy.adapter.HippyLogAdapter;
import com.tencent.grobot_hippy.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter;
import com.tencent.grobot_hippy.mtt.hippy.adapter.font.HippyFontScaleAdapter;
import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyController;
import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyControllerProps;
import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyMethod;
import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.grobot_hippy.mtt.hippy.common.Callback;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyArray;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyJsException;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyMap;
import com.tencent.grobot_hippy.mtt.hippy.modules.Promise;
import com.tencent.grobot_hippy.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.grobot_hippy.mtt.hippy.uimanager.HippyViewController;
import com.tencent.grobot_hippy.mtt.hippy.views.image.HippyImageViewController;
import com.tencent.grobot_hippy.mtt.hippy.views.textinput.HippyTextInputController;
import com.tencent.grobot_hippy.vfs.Processor;
import com.tencent.grobot_hippy.vfs.VfsManager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Hippy engine (relocated copy com.tencent.grobot_hippy). No JS runs here: the engine checks
 * and reads the core and page bundles (not in debug mode: there the page comes from a developer's debug server),
 * registers the host's native modules and view controllers, and gives the
 * page a root view. What the page's JS would do goes through callNativeModule, createView and callUIFunction;
 * what it would receive is kept as sent events (HippyEngineContext). Callbacks come on the main thread. The engines
 * initialized and not yet destroyed are kept (liveEngines), as the page's JS side reaches its own engine.
 */
public class HippyEngine {
    private static final String TAG = "HippyEngine";

    public enum EngineInitStatus {STATUS_OK, STATUS_WRONG_STATE, STATUS_INIT_EXCEPTION}

    public enum ModuleLoadStatus {STATUS_OK, STATUS_ENGINE_UNINIT, STATUS_VARIABLE_NULL, STATUS_ERR_RUN_BUNDLE}

    public interface EngineListener {
        void onInitialized(EngineInitStatus statusCode, String msg);
    }

    public interface BackPressHandler {
        void handleBackPress();
    }

    public interface ModuleListener {
        void onLoadCompleted(ModuleLoadStatus statusCode, String msg);

        void onFirstViewAdded();

        void onFirstContentfulPaint();

        /** True when the listener handled it; else the exception handler gets it. */
        boolean onJsException(HippyJsException exception);
    }

    public static class EngineInitParams {
        public Context context;
        public HippyLogAdapter logAdapter;
        public HippyFontScaleAdapter fontScaleAdapter;
        public boolean debugMode;
        public boolean enableLog;
        public String coreJSFilePath;
        public String coreJSAssetsPath;
        public HippyExceptionHandlerAdapter exceptionHandler;
        public List<HippyAPIProvider> providers;
        public List<Processor> processors;
    }

    public static class ModuleLoadParams {
        public Context context;
        public String componentName;
        public String jsFilePath;
        public HippyMap jsParams;
    }

    private static final int NEW = 0, READY = 1, DESTROYED = 2;
    private static final List<HippyEngine> LIVE = new ArrayList<>();

    private final EngineInitParams params;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final HippyEngineContext engineContext;
    private int state = NEW;
    private boolean paused;
    private boolean listenBackPress;
    private BackPressHandler backPressHandler;
    private ViewGroup rootView;

    private HippyEngine(EngineInitParams params) {
        this.params = params;
        this.engineContext = new HippyEngineContext(new VfsManager(params.processors));
    }

    public static HippyEngine create(EngineInitParams params) {
        if (params == null || params.context == null) {
            throw new IllegalArgumentException("engine params need a context");
        }
        return new HippyEngine(params);
    }

    public HippyEngineContext getEngineContext() {
        return engineContext;
    }

    /** The engines initialized and not yet destroyed, oldest first. */
    public static synchronized List<HippyEngine> liveEngines() {
        return new ArrayList<>(LIVE);
    }

    /** The root view of the module loaded last, or null. */
    public ViewGroup getRootView() {
        return rootView;
    }

    public void initEngine(EngineListener listener) {
        EngineInitStatus status = EngineInitStatus.STATUS_OK;
        String msg = null;
        if (state != NEW) {
            status = EngineInitStatus.STATUS_WRONG_STATE;
            msg = "engine already initialized";
        } else {
            try {
                if (!params.debugMode) { // in debug mode the page comes from the developer's debug server
                    InputStream core = params.coreJSFilePath != null
                            ? new java.io.FileInputStream(params.coreJSFilePath)
                            : params.context.getAssets().open(params.coreJSAssetsPath);
                    // The core bundle is only opened and closed, never run, so any file that
                    // exists passes. Hippy runs the core bundle at this point.
                    core.close();
                }
                // Only these three built-ins are registered here. Hippy also registers its other
                // built-in modules and controllers, such as those for View and Text.
                register(new DeviceEventModule(engineContext));
                register(new HippyImageViewController());
                register(new HippyTextInputController());
                if (params.providers != null) {
                    for (HippyAPIProvider provider : params.providers) {
                        List<HippyNativeModuleBase> modules = provider.getNativeModules(engineContext);
                        if (modules != null) {
                            for (HippyNativeModuleBase m : modules) {
                                register(m);
                            }
                        }
                        List<Class<? extends HippyViewController>> controllers = provider.getControllers();
                        if (controllers != null) {
                            for (Class<? extends HippyViewController> c : controllers) {
                                register(c.getDeclaredConstructor().newInstance());
                            }
                        }
                    }
                }
                state = READY;
                synchronized (HippyEngine.class) {
                    LIVE.add(this);
                }
            } catch (Exception e) {
                status = EngineInitStatus.STATUS_INIT_EXCEPTION;
                msg = "engine init failed: " + e;
            }
        }
        log("initEngine " + status + (msg != null ? " " + msg : ""));
        EngineInitStatus s = status;
        String m = msg;
        main.post(() -> listener.onInitialized(s, m));
    }

    private void register(Object o) {
        HippyNativeModule module = o.getClass().getAnnotation(HippyNativeModule.class);
        if (module != null) {
            engineContext.modules.put(module.name(), (HippyNativeModuleBase) o);
        }
        HippyController controller = o.getClass().getAnnotation(HippyController.class);
        if (controller != null) {
            engineContext.controllers.put(controller.name(), (HippyViewController<?>) o);
        }
    }

    public ViewGroup loadModule(ModuleLoadParams loadParams, ModuleListener listener) {
        if (state != READY || loadParams == null || loadParams.context == null
                || loadParams.componentName == null || loadParams.componentName.isEmpty()) {
            ModuleLoadStatus status = state != READY ? ModuleLoadStatus.STATUS_ENGINE_UNINIT
                    : ModuleLoadStatus.STATUS_VARIABLE_NULL;
            main.post(() -> listener.onLoadCompleted(status, "cannot load module"));
            return null;
        }
        HippyRootView root = new HippyRootView(new HippyInstanceContext(loadParams.context, engineContext), loadParams);
        rootView = root;
        log("loadModule " + loadParams.componentName + " from " + (params.debugMode ? "the debug server" : loadParams.jsFilePath));
        File bundle = new File(String.valueOf(loadParams.jsFilePath));
        main.post(() -> {
            if (params.debugMode || bundle.isFile() && bundle.canRead()) {
                // STATUS_OK here only means the page file is readable, and onFirstViewAdded and
                // onFirstContentfulPaint are never called. Hippy reports the load only after
                // running the bundle, and calls both of those once the page draws.
                listener.onLoadCompleted(ModuleLoadStatus.STATUS_OK, null);
                return;
            }
            HippyJsException e = new HippyJsException("cannot run bundle " + bundle, "at loadModule(" + loadParams.componentName + ")");
            if (!listener.onJsException(e) && params.exceptionHandler != null) {
                params.exceptionHandler.handleJsException(e);
            }
            listener.onLoadCompleted(ModuleLoadStatus.STATUS_ERR_RUN_BUNDLE, e.getMessage());
        });
        return root;
    }

    /** The page's JS calling a native module's method; the Promise (if the method takes one) holds the answer. */
    public Promise callNativeModule(String moduleName, String methodName, Object... args) {
        Promise promise = new Promise();
        HippyNativeModuleBase module = engineContext.modules.get(moduleName);
        Method target = null;
        if (module != null) {
            for (Method m : module.getClass().getMethods()) {
                HippyMethod hm = m.getAnnotation(HippyMethod.class);
                if (hm != null && hm.name().equals(methodName)) {
                    target = m;
                }
            }
        }
        if (target == null) {
            promise.reject("no method " + moduleName + "." + methodName);
            return promise;
        }
        Class<?>[] types = target.getParameterTypes();
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            values[i] = types[i] == Promise.class ? promise : next < args.length ? args[next++] : null;
        }
        try {
            target.invoke(module, values);
        } catch (InvocationTargetException | IllegalAccessException | IllegalArgumentException e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            Exception ex = cause instanceof Exception ? (Exception) cause : new RuntimeException(cause);
            if (params.exceptionHandler != null) {
                params.exceptionHandler.handleNativeException(ex, true);
            }
            promise.reject(String.valueOf(cause));
        }
        return promise;
    }

    /** The page's JS creating a view of a registered controller in a page root, with its props. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public View createView(ViewGroup root, String className, HippyMap props) throws Exception {
        HippyViewController controller = engineContext.controllers.get(className);
        if (controller == null) {
            throw new IllegalArgumentException("no controller " + className);
        }
        View view = controller.createView(root.getContext());
        engineContext.viewControllers.put(view, controller);
        if (view instanceof TextView && params.fontScaleAdapter != null) {
            TextView tv = (TextView) view;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * params.fontScaleAdapter.getFontScale());
        }
        if (props != null) {
            for (String key : props.keySet()) {
                for (Method m : controller.getClass().getMethods()) {
                    HippyControllerProps p = m.getAnnotation(HippyControllerProps.class);
                    if (p != null && p.name().equals(key)) {
                        m.invoke(controller, view, props.get(key));
                    }
                }
            }
        }
        root.addView(view);
        return view;
    }

    /** The page's JS calling a UI function of a view that createView made. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void callUIFunction(View view, String functionName, HippyArray params) {
        HippyViewController controller = engineContext.viewControllers.get(view);
        if (controller != null) {
            controller.dispatchFunction(view, functionName, params);
        }
    }

    /** True when the page listens for back: it gets the event and may hand back through the module. */
    public boolean onBackPressed(BackPressHandler handler) {
        if (state != READY || !listenBackPress) {
            return false;
        }
        backPressHandler = handler;
        engineContext.sendEvent(null, "hardwareBackPress", null);
        return true;
    }

    public void onEnginePause() {
        paused = true;
    }

    public void onEngineResume() {
        paused = false;
    }

    public void destroyModule(ViewGroup root, Callback<Boolean> callback) {
        if (root != null) {
            root.removeAllViews();
        }
        main.post(() -> callback.callback(root != null, null));
    }

    public void destroyEngine() {
        for (HippyNativeModuleBase m : engineContext.modules.values()) {
            m.destroy();
        }
        engineContext.modules.clear();
        engineContext.controllers.clear();
        state = DESTROYED;
        synchronized (HippyEngine.class) {
            LIVE.remove(this);
        }
    }

    private void log(String msg) {
        if (params.enableLog && params.logAdapter != null) {
            params.logAdapter.onReceiveLogMessage(Log.INFO, TAG, msg);
        }
    }

    /** The engine's own module: the page tells it whether it listens for back, and hands a back press back. */
    @HippyNativeModule(name = "DeviceEventModule")
    public class DeviceEventModule extends HippyNativeModuleBase {
        DeviceEventModule(HippyEngineContext context) {
            super(context);
        }

        @HippyMethod(name = "setListenBackPress")
        public void setListenBackPress(boolean listen) {
            listenBackPress = listen;
        }

        @HippyMethod(name = "invokeDefaultBackPressHandler")
        public void invokeDefaultBackPressHandler() {
            BackPressHandler h = backPressHandler;
            if (h != null) {
                main.post(h::handleBackPress);
            }
        }
    }
}
