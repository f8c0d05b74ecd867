package com.tencent.superplayer.api;

/** Stand-in for the video player library's description of a video on a platform (vid, wanted definition). */
public class SuperPlayerVideoInfo {
    final int platform;
    final String vid;
    String definition;

    SuperPlayerVideoInfo(int platform, String vid) {
        this.platform = platform;
        this.vid = vid;
    }

    public void setRequestDefinition(String definition) {
        this.definition = definition;
    }
}
