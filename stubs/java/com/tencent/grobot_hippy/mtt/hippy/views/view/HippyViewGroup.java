package com.tencent.grobot_hippy.mtt.hippy.views.view;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for Hippy's HippyViewGroup (relocated copy): the page's container view. */
public class HippyViewGroup extends FrameLayout {
    public HippyViewGroup(Context context) {
        super(context);
    }
}
