/*
 * Extends Hippy's image view with a decode format kept in a DecodeParam that also holds the view
 * itself. The format starts as RGB 565. setDecodeFormat replaces it using a case-insensitive name:
 * "ARGB8888" selects ARGB 8888, and any other name, including null, gives RGB 565.
 */
package com.tencent.up.nb.core.hippyext.view;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.grobot.load.DecodeFormat;
import com.tencent.grobot_hippy.mtt.hippy.views.image.HippyImageView;

public class HippyImageViewEx extends HippyImageView {
    private DecodeParam fetchParam = new DecodeParam(this, DecodeFormat.PREFER_RGB_565);

    public HippyImageViewEx(Context context) {
        super(context);
    }

    private static final String DECODE_FORMAT_RGB565 = "RGB565";

    private static final String DECODE_FORMAT_ARGB8888 = "ARGB8888";

    public static DecodeFormat getDecodeFormatFromName(String name) {
        if (DECODE_FORMAT_ARGB8888.equalsIgnoreCase(name)) {
            return DecodeFormat.PREFER_ARGB_8888;
        }
        if (DECODE_FORMAT_RGB565.equalsIgnoreCase(name)) {
            return DecodeFormat.PREFER_RGB_565;
        }
        return DecodeFormat.PREFER_RGB_565;
    }

    public void setDecodeFormat(String decodeFormatName) {
        fetchParam.decodeFormat = getDecodeFormatFromName(decodeFormatName);
    }
    public static class DecodeParam {
        public View view;
        public DecodeFormat decodeFormat;

        DecodeParam(View view, DecodeFormat decodeFormat) {
            this.view = view;
            this.decodeFormat = decodeFormat;
        }
    }
}
