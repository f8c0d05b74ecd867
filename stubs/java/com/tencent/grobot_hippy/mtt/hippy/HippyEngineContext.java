package com.tencent.grobot_hippy.mtt.hippy;

import android.view.View;

import com.tencent.grobot_hippy.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.grobot_hippy.mtt.hippy.uimanager.HippyViewController;
import com.tencent.grobot_hippy.vfs.VfsManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for Hippy's HippyEngineContext (relocated copy): what one engine holds for its pages: the native
 * modules and view controllers by name, the resource loader, and the events sent to the JS side.
 */
public class HippyEngineContext {
    final Map<String, HippyNativeModuleBase> modules = new LinkedHashMap<>();
    final Map<String, HippyViewController<?>> controllers = new LinkedHashMap<>();
    final Map<View, HippyViewController<?>> viewControllers = new WeakHashMap<>();
    private final VfsManager vfsManager;
    private final List<String> events = new ArrayList<>();

    HippyEngineContext(VfsManager vfsManager) {
        this.vfsManager = vfsManager;
    }

    public VfsManager getVfsManager() {
        return vfsManager;
    }

    /** A view's (or the engine's, view null) event for the JS side. */
    public synchronized void sendEvent(View view, String name, Object params) {
        // The event is only recorded as a string here, while Hippy delivers view and engine events
        // to the JS side.
        events.add(params == null ? name : name + " " + params);
    }

    /** The events sent to the JS side so far, as "name params". */
    public synchronized List<String> getSentEvents() {
        return new ArrayList<>(events);
    }
}
