/*
 * A view whose attach and detach switch the host activity's window to keyboard resizing and back
 * again.
 */
package com.tencent.grobot.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * An empty view that, while attached, lets the soft keyboard resize its window (so a web page's
 * input stays in sight), and gives the window its former mode back when detached.
 */
public class AutoSetInputMethodView extends View {
    /**
     * -1 means nothing was saved, since real softInputMode values are never negative. Restore is
     * skipped only when attach found no window.
     */
    private int savedMode = -1;

    public AutoSetInputMethodView(Context context) {
        super(context);
    }

    private Window window() {
        Context ctx = getContext();
        // Unwraps ContextWrapper layers until an Activity appears. A context that never reaches
        // one gives no window, and nothing is changed.
        while (ctx instanceof ContextWrapper && !(ctx instanceof Activity)) {
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        return ctx instanceof Activity ? ((Activity) ctx).getWindow() : null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window w = window();
        if (w != null) {
            savedMode = w.getAttributes().softInputMode;
            // The whole mode is replaced, state bits included, until detach writes the saved value
            // back.
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Window w = window();
        if (w != null && savedMode >= 0) {
            w.setSoftInputMode(savedMode);
        }
        super.onDetachedFromWindow();
    }
}
