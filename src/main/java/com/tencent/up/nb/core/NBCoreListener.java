/*
 * Implemented by the host to learn whether a page loaded and which URL to fall back to.
 */
package com.tencent.up.nb.core;

/** Told when an NB page has loaded, with the web page to fall back to. */
public interface NBCoreListener {
    void afterLoaded(boolean success, String backUrl);
}
