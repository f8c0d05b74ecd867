/*
 * Process-wide holder for the NB core's settings. NBCoreInit.initSDK fills it through init, and
 * FileUtil and TLog read it back through getInstance. The fields are plain and unlocked, so init
 * must run before anything reads them; until then the getters return null, false or 0.
 * setLogInterface sets the log target and prefix separately, and TLog reads them through
 * package-private getters.
 */
package com.tencent.up.nb.core.utils;

import android.content.Context;

import com.tencent.grobot_hippy.mtt.hippy.HippyAPIProvider;

import java.util.List;

/**
 * The NB core's settings, given by NBCoreInit.initSDK: where bundles live, the default module, debug, the host's
 * Hippy packages and the log.
 */
public class GlobalUtil {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns
     * this one object.
     */
    private static final GlobalUtil sInstance = new GlobalUtil();

    private Context context;
    private String nbPath;
    private String preloadPath;
    private String defaultModuleId;
    private boolean debug;
    private int logLevel;
    private List<HippyAPIProvider> hippyPackages;
    /**
     * Starts as "" so TLog never puts the text "null" before a tag, even before a prefix is set.
     */
    private String logPrefix = "";
    private LogInterface logInterface;
    /**
     * volatile so a change made on one thread is seen by readers on other threads without locking.
     */
    private volatile boolean useEmbedViewMode;

    public static GlobalUtil getInstance() {
        return sInstance;
    }

    public void init(Context context, String nbPath, String moduleId, boolean debug, int logLevel, String preloadPath,
              List<HippyAPIProvider> packages) {
        // Keeps the application context, so this long-lived singleton never holds an activity; a
        // null context throws NullPointerException here.
        this.context = context.getApplicationContext();
        this.nbPath = nbPath;
        this.defaultModuleId = moduleId;
        this.debug = debug;
        this.logLevel = logLevel;
        this.preloadPath = preloadPath;
        // The caller's list object itself is stored, so later changes to that list show through
        // getHippyPackages.
        this.hippyPackages = packages;
    }

    public Context getContext() {
        return context;
    }

    public String getNBPath() {
        return nbPath;
    }

    public String getPreloadPath() {
        return preloadPath;
    }

    public String defaultModuleID() {
        return defaultModuleId;
    }

    public boolean isDebug() {
        return debug;
    }

    public int getLogLevel() {
        return logLevel;
    }

    /** The host's packages (null until initSDK). */
    public List<HippyAPIProvider> getHippyPackages() {
        return hippyPackages;
    }

    public boolean isUseEmbedViewMode() {
        return useEmbedViewMode;
    }

    public void setUseEmbedViewMode(boolean useEmbedViewMode) {
        this.useEmbedViewMode = useEmbedViewMode;
    }

    public void setLogInterface(String prefix, LogInterface logInterface) {
        // A null prefix is stored as "" for the same reason as the field's starting value.
        this.logPrefix = prefix != null ? prefix : "";
        this.logInterface = logInterface;
    }

    LogInterface getLogInterface() {
        return logInterface;
    }

    String getLogPrefix() {
        return logPrefix;
    }
}
