package com.tencent.mtt.hippy.modules.javascriptmodules;

/** Hippy stand-in: marks an interface whose calls go to the JS side. */
public interface HippyJavaScriptModule {
}
