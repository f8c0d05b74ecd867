/*
 * Mutable holder filled by ResFileManager.getConfig. When the config can't be read, only path and
 * errorCode are set, and the other fields stay null, false or 0.
 */
package com.tencent.up.nb.core.manager;

/**
 * A page bundle's settings (its config.json, read by ResFileManager) and where it lies. errorCode is 0 when the
 * config was read.
 */
public class ConfigBean {
    public String moduleId;
    /** The bundle's folder, ending with a separator; entries are joined to it. */
    public String path;
    public String webUrl;
    public String baseEntry;
    public String businessEntry;
    public String version;
    /** Set when this is an older bundle shown while the wanted one is still to be downloaded. */
    public boolean requireDownload;
    public int miniSdkVersion;
    public int errorCode;

    /**
     * Prints only the fields that identify a bundle and its state.
     */
    @Override
    public String toString() {
        return "ConfigBean{moduleId=" + moduleId + ", path=" + path + ", version=" + version
                + ", requireDownload=" + requireDownload + ", errorCode=" + errorCode + "}";
    }
}
