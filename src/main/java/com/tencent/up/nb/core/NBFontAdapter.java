/*
 * Reads fontScale from the system-wide configuration on every call, so a settings change applies
 * to text measured afterwards.
 */
package com.tencent.up.nb.core;

import android.content.res.Resources;

import com.tencent.grobot_hippy.mtt.hippy.adapter.font.HippyFontScaleAdapter;

/** NB pages follow the system's font scale. */
public class NBFontAdapter implements HippyFontScaleAdapter {
    @Override
    public float getFontScale() {
        return Resources.getSystem().getConfiguration().fontScale;
    }
}
