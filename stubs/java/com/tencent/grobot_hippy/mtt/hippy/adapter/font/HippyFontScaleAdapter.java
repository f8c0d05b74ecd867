package com.tencent.grobot_hippy.mtt.hippy.adapter.font;

/** Stand-in for Hippy's font adapter (relocated copy): the scale applied to the page's text sizes. */
public interface HippyFontScaleAdapter {
    float getFontScale();
}
