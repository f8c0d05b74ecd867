package com.tencent.mtt.hippy.uimanager;

import android.view.MotionEvent;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher;

/** Hippy stand-in: sends a view's touches to JS as touch events of that view's id. */
public class NativeGestureDispatcher {
    private final HippyEngineContext context;
    private final int id;

    public NativeGestureDispatcher(HippyEngineContext context, int id) {
        this.context = context;
        this.id = id;
    }

    public boolean handleTouchEvent(MotionEvent event) {
        String name;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: name = "onTouchDown"; break;
            case MotionEvent.ACTION_MOVE: name = "onTouchMove"; break;
            case MotionEvent.ACTION_UP: name = "onTouchEnd"; break;
            case MotionEvent.ACTION_CANCEL: name = "onTouchCancel"; break;
            default: return false;
        }
        HippyMap params = new HippyMap();
        params.pushInt("id", id);
        // This stub sends the event's x and y in pixels, relative to the view. Hippy itself sends
        // page coordinates converted to dp.
        params.pushDouble("page_x", event.getX());
        params.pushDouble("page_y", event.getY());
        context.getModuleManager().getJavaScriptModule(EventDispatcher.class).receiveNativeEvent(name, params);
        return true;
    }
}
