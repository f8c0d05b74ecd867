/*
 * Stores the SDK's settings in the GlobalUtil singleton, then gives it the log prefix and sink,
 * and logs the main values. ResManager later reads the preload path, the context and the NB path
 * from GlobalUtil, so bundle handling relies on this call having been made first.
 */
package com.tencent.up.nb.core;

import android.content.Context;

import com.tencent.grobot_hippy.mtt.hippy.HippyAPIProvider;
import com.tencent.up.nb.core.utils.GlobalUtil;
import com.tencent.up.nb.core.utils.LogInterface;
import com.tencent.up.nb.core.utils.TLog;

import java.util.List;

/** Sets up the NB core before a page starts. */
public class NBCoreInit {
    private static final String TAG = "NBCoreInit";

    /**
     * @param nbPath      where page bundles are kept
     * @param moduleId    the module loaded in debug NB
     * @param debug       debug NB: bundles are always fetched again
     * @param logLevel    2 lets the Hippy engine's lines into the log
     * @param preloadPath where preloaded bundles wait ("" for none)
     * @param packages    the host's Hippy packages, given to each engine after ExtendPackages
     * @param logPrefix   put before each log tag
     */
    public static void initSDK(Context context, String nbPath, String moduleId, boolean debug, int logLevel,
                               String preloadPath, List<HippyAPIProvider> packages, String logPrefix,
                               LogInterface log) {
        GlobalUtil.getInstance().init(context, nbPath, moduleId, debug, logLevel, preloadPath, packages);
        GlobalUtil.getInstance().setLogInterface(logPrefix, log);
        TLog.i(TAG, "initSDK nbPath=" + nbPath + ", moduleId=" + moduleId + ", debug=" + debug);
    }
}
