package com.tencent.superplayer.api;

/** Stand-in for the video player library's platform registration (package, platform, sdtfrom, app key). */
public class TVideoPlatformInfo {
    final String pkgName, sdtfrom, appKey;
    final int platform;

    private TVideoPlatformInfo(Builder b) {
        pkgName = b.pkgName;
        platform = b.platform;
        sdtfrom = b.sdtfrom;
        appKey = b.appKey;
    }

    public static class Builder {
        private String pkgName, sdtfrom, appKey;
        private int platform;

        public Builder pkgName(String v) { pkgName = v; return this; }
        public Builder platform(int v) { platform = v; return this; }
        public Builder sdtfrom(String v) { sdtfrom = v; return this; }
        public Builder appKey(String v) { appKey = v; return this; }
        public TVideoPlatformInfo build() { return new TVideoPlatformInfo(this); }
    }
}
