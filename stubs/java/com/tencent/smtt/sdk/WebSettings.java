package com.tencent.smtt.sdk;

/** Stand-in for the X5 core's settings: hands each setting on to Android's android.webkit.WebSettings. */
public class WebSettings {
    public static final int LOAD_DEFAULT = android.webkit.WebSettings.LOAD_DEFAULT;
    public static final int LOAD_CACHE_ELSE_NETWORK = android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK;

    public enum LayoutAlgorithm { NORMAL, SINGLE_COLUMN, NARROW_COLUMNS }

    public enum PluginState { ON, ON_DEMAND, OFF }

    public enum RenderPriority { NORMAL, HIGH, LOW }

    private final android.webkit.WebSettings s;

    WebSettings(android.webkit.WebSettings s) {
        this.s = s;
    }

    public void setCacheMode(int mode) { s.setCacheMode(mode); }
    public String getUserAgentString() { return s.getUserAgentString(); }
    public void setUserAgentString(String ua) { s.setUserAgentString(ua); }
    public void setJavaScriptEnabled(boolean on) { s.setJavaScriptEnabled(on); }
    public void setAllowFileAccess(boolean on) { s.setAllowFileAccess(on); }
    public void setSupportZoom(boolean on) { s.setSupportZoom(on); }
    public void setBuiltInZoomControls(boolean on) { s.setBuiltInZoomControls(on); }
    public void setDisplayZoomControls(boolean on) { s.setDisplayZoomControls(on); }
    public void setUseWideViewPort(boolean on) { s.setUseWideViewPort(on); }
    public void setSupportMultipleWindows(boolean on) { s.setSupportMultipleWindows(on); }
    public void setLoadWithOverviewMode(boolean on) { s.setLoadWithOverviewMode(on); }
    public void setAppCacheEnabled(boolean on) { s.setAppCacheEnabled(on); }
    public void setAppCacheMaxSize(long size) { s.setAppCacheMaxSize(size); }
    public void setAppCachePath(String path) { s.setAppCachePath(path); }
    public void setDatabaseEnabled(boolean on) { s.setDatabaseEnabled(on); }
    public void setDatabasePath(String path) { s.setDatabasePath(path); }
    public void setDomStorageEnabled(boolean on) { s.setDomStorageEnabled(on); }
    public void setGeolocationEnabled(boolean on) { s.setGeolocationEnabled(on); }
    public void setGeolocationDatabasePath(String path) { s.setGeolocationDatabasePath(path); }
    public void setSavePassword(boolean on) { s.setSavePassword(on); }
    public void setMixedContentMode(int mode) { s.setMixedContentMode(mode); }

    public void setLayoutAlgorithm(LayoutAlgorithm a) {
        s.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(a.name()));
    }

    public void setPluginState(PluginState p) {
        s.setPluginState(android.webkit.WebSettings.PluginState.valueOf(p.name()));
    }

    public void setRenderPriority(RenderPriority p) {
        s.setRenderPriority(android.webkit.WebSettings.RenderPriority.valueOf(p.name()));
    }
}
