package com.tencent.mtt.hippy.adapter.image;

/** Hippy stand-in: the engine's image adapter; image views ask it for the images they show. */
public abstract class HippyImageLoader {

    public interface Callback {
        void onRequestSuccess(HippyDrawable drawable);
    }

    public abstract void fetchImage(String url, Callback callback, Object param);
}
