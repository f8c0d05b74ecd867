package com.tencent.mtt.hippy.bridge.bundleloader;

import java.io.IOException;

/** Hippy stand-in: where a JS bundle is read from. */
public interface HippyBundleLoader {
    /**
     * In this stub, load returns the bundle's whole text to the caller. Hippy's own loader instead
     * takes the bridge and a callback, and hands the bundle to the bridge itself.
     */
    String load() throws IOException;

    String getPath();
}
