package com.tencent.mtt.hippy;

import android.content.Context;

import com.tencent.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter;
import com.tencent.mtt.hippy.adapter.image.HippyImageLoader;

/** Hippy stand-in: the adapters an engine host gives the engine. */
public class HippyGlobalConfigs {
    public final Context context;
    public final HippyExceptionHandlerAdapter exceptionHandler;
    public final HippyImageLoader imageLoader;

    private HippyGlobalConfigs(Builder b) {
        context = b.context;
        exceptionHandler = b.exceptionHandler;
        imageLoader = b.imageLoader;
    }

    public static class Builder {
        private Context context;
        private HippyExceptionHandlerAdapter exceptionHandler;
        private HippyImageLoader imageLoader;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setExceptionHandler(HippyExceptionHandlerAdapter handler) {
            this.exceptionHandler = handler;
            return this;
        }

        public Builder setImageLoaderAdapter(HippyImageLoader loader) {
            this.imageLoader = loader;
            return this;
        }

        /**
         * No checks or defaults here: unset fields stay null, while Hippy's builder rejects a null
         * context or image loader and fills in default adapters.
         */
        public HippyGlobalConfigs build() {
            return new HippyGlobalConfigs(this);
        }
    }
}
