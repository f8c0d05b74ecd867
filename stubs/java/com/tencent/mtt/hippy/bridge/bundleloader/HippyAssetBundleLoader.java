package com.tencent.mtt.hippy.bridge.bundleloader;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Hippy stand-in: a JS bundle from the application's assets. */
public class HippyAssetBundleLoader implements HippyBundleLoader {
    private final Context context;
    private final String assetPath;

    public HippyAssetBundleLoader(Context context, String assetPath) {
        this.context = context;
        this.assetPath = assetPath;
    }

    @Override
    public String load() throws IOException {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Override
    public String getPath() {
        return assetPath;
    }
}
