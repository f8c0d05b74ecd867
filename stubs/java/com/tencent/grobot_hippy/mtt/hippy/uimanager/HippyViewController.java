package com.tencent.grobot_hippy.mtt.hippy.uimanager;

import android.content.Context;
import android.view.View;

import com.tencent.grobot_hippy.mtt.hippy.common.HippyArray;

/**
 * Stand-in for Hippy's view controller (relocated copy): makes the views of one @HippyController name; its
 * @HippyControllerProps setters take the page's props, dispatchFunction the page's UI calls.
 */
public abstract class HippyViewController<T extends View> {
    protected abstract View createViewImpl(Context context);

    public View createView(Context context) {
        return createViewImpl(context);
    }

    public void dispatchFunction(T view, String functionName, HippyArray params) {
    }
}
