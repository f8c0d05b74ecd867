package com.tencent.grobot_hippy.mtt.hippy.utils;

import android.content.res.Resources;

/** Stand-in for Hippy's PixelUtil (relocated copy): pixels to density-independent points. */
public class PixelUtil {
    public static float px2dp(float px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }
}
