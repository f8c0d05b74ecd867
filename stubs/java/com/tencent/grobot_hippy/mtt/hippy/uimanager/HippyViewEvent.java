package com.tencent.grobot_hippy.mtt.hippy.uimanager;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.tencent.grobot_hippy.mtt.hippy.HippyInstanceContext;

/** Stand-in for Hippy's HippyViewEvent (relocated copy): an event of a view sent to the page's JS side. */
public class HippyViewEvent {
    private final String name;

    public HippyViewEvent(String name) {
        this.name = name;
    }

    /**
     * The event is only recorded in the engine context here, while Hippy dispatches it to the
     * page's JS.
     */
    public void send(View view, Object params) {
        Context c = view.getContext();
        while (c instanceof ContextWrapper && !(c instanceof HippyInstanceContext)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (c instanceof HippyInstanceContext) {
            ((HippyInstanceContext) c).getEngineContext().sendEvent(view, name, params);
        }
    }
}
