/*
 * Immutable values passed from the caller to a page. Because it is Serializable it can travel in a
 * fragment's arguments Bundle, as NBBaseFragment does.
 */
package com.tencent.up.nb.core;

import java.io.Serializable;

/**
 * What an NB page starts from: its bundle (URL, md5, pathId), the web page to fall back to, debug switches, the
 * page's params and whether a shake opens feedback.
 */
public class NBStartupInfo implements Serializable {
    /**
     * All fields are final and set only in the constructor, so an instance never changes.
     */
    public final String downloadUrl;
    public final String md5;
    public final String backUrl;
    /** "1" loads the default module without a bundle. */
    public final String debugNB;
    /** Nonzero shows the debug label. */
    public final int debugEnv;
    public final String pathId;
    public final String params;
    public final boolean enableShakeReport;

    public NBStartupInfo(String downloadUrl, String md5, String backUrl, String debugNB, int debugEnv, String pathId,
                         String params, boolean enableShakeReport) {
        this.downloadUrl = downloadUrl;
        this.md5 = md5;
        this.backUrl = backUrl;
        this.debugNB = debugNB;
        this.debugEnv = debugEnv;
        this.pathId = pathId;
        this.params = params;
        this.enableShakeReport = enableShakeReport;
    }

    /**
     * Builds multi-line text with one "name:value" per field; null fields print as "null".
     */
    public String getReadableString() {
        return "downloadUrl:" + downloadUrl + "\nmd5:" + md5 + "\nbackUrl:" + backUrl + "\ndebugNB:" + debugNB
                + "\ndebugEnv:" + debugEnv + "\npathId:" + pathId + "\nparams:" + params
                + "\nshakeReport:" + enableShakeReport;
    }
}
