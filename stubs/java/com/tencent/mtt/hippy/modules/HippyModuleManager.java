package com.tencent.mtt.hippy.modules;

import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.common.Provider;
import com.tencent.mtt.hippy.modules.javascriptmodules.HippyJavaScriptModule;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hippy stand-in: the native modules by their @HippyNativeModule name, built on first call, and the way to the JS
 * side. There is no JS engine here: calls to JS modules are kept in order (see getJsCalls), and callNativeMethod is
 * the call that JS would make.
 */
public class HippyModuleManager {
    private final HippyEngineContext context;
    private final Map<String, Provider<? extends HippyNativeModuleBase>> providers = new HashMap<>();
    private final Map<String, HippyNativeModuleBase> modules = new HashMap<>();
    private final List<HippyArray> jsCalls = Collections.synchronizedList(new ArrayList<>());

    public HippyModuleManager(HippyEngineContext context, List<HippyAPIProvider> apiProviders) {
        this.context = context;
        if (apiProviders == null) {
            return;
        }
        for (HippyAPIProvider p : apiProviders) {
            Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> m = p.getNativeModules(context);
            if (m == null) {
                continue;
            }
            for (Map.Entry<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> e : m.entrySet()) {
                HippyNativeModule a = e.getKey().getAnnotation(HippyNativeModule.class);
                providers.put(a != null ? a.name() : e.getKey().getSimpleName(), e.getValue());
            }
        }
    }

    /** The names of the native modules registered. */
    public List<String> getNativeModuleNames() {
        return new ArrayList<>(providers.keySet());
    }

    public synchronized HippyNativeModuleBase getNativeModule(String name) {
        HippyNativeModuleBase module = modules.get(name);
        if (module == null && providers.containsKey(name)) {
            module = providers.get(name).get();
            modules.put(name, module);
        }
        return module;
    }

    /** A JS call of a native method: the arguments come in the array, a Promise parameter gets promise. */
    public void callNativeMethod(String moduleName, String methodName, HippyArray args, Promise promise) {
        // The method runs at once on the calling thread, where in Hippy a JS call reaches it
        // through the bridge from the engine's JS thread.
        HippyNativeModuleBase module = getNativeModule(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no native module " + moduleName);
        }
        for (Method m : module.getClass().getMethods()) {
            HippyMethod a = m.getAnnotation(HippyMethod.class);
            if (a == null || !a.name().equals(methodName)) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            Object[] values = new Object[types.length];
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == Promise.class) {
                    values[i] = promise;
                } else {
                    values[i] = convert(args != null && next < args.size() ? args.get(next) : null, types[i]);
                    next++;
                }
            }
            try {
                m.invoke(module, values);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (context.getExceptionHandler() != null && cause instanceof Exception) {
                    context.getExceptionHandler().handleNativeException((Exception) cause, false);
                } else {
                    throw new IllegalStateException(cause);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        throw new IllegalArgumentException("no method " + moduleName + "." + methodName);
    }

    private static Object convert(Object v, Class<?> type) {
        if (type == int.class) {
            return v instanceof Number ? ((Number) v).intValue() : 0;
        } else if (type == long.class) {
            return v instanceof Number ? ((Number) v).longValue() : 0L;
        } else if (type == double.class) {
            return v instanceof Number ? ((Number) v).doubleValue() : 0d;
        } else if (type == float.class) {
            return v instanceof Number ? ((Number) v).floatValue() : 0f;
        } else if (type == boolean.class) {
            return v instanceof Boolean && (Boolean) v;
        } else if (type == String.class) {
            return v == null ? null : v.toString();
        } else if (type == HippyMap.class || type == HippyArray.class) {
            return type.isInstance(v) ? v : null;
        }
        return v;
    }

    /** A JS module: each call is kept as [module, method, args...]. */
    @SuppressWarnings("unchecked")
    public <T extends HippyJavaScriptModule> T getJavaScriptModule(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, a) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == a[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
            }
            HippyArray call = new HippyArray();
            call.pushString(type.getSimpleName());
            call.pushString(method.getName());
            if (a != null) {
                for (Object o : a) {
                    call.pushObject(o);
                }
            }
            jsCalls.add(call);
            return null;
        });
    }

    /** The calls made to JS modules so far, oldest first. */
    public List<HippyArray> getJsCalls() {
        synchronized (jsCalls) {
            return new ArrayList<>(jsCalls);
        }
    }

    public synchronized void destroy() {
        for (HippyNativeModuleBase m : modules.values()) {
            m.destroy();
        }
        modules.clear();
    }
}
