/*
 * Constants for a video player: integer playback states, seek modes, quality label strings, and a
 * map from each quality label to a display string that includes its resolution.
 */
package com.tencent.slugsdk.constants;

import java.util.HashMap;
import java.util.Map;

public class VideoConstants {
    public static final int STATUS_PAUSE = 0;
    public static final int STATUS_PLAY = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_LOADING = 3;

    public static final int PLAYER_SEEK_MODE_FREVIOUS_KFRAME = 1;
    public static final int PLAYER_SEEK_MODE_NEXT_KFRAME = 2;
    public static final int PLAYER_SEEK_MODE_ACCURATE_POSITION = 3;
    public static final int PLAYER_SEEK_MODE_NEXT_CLIP = 4;

    public static final String QUALITY_270 = "标清";
    public static final String QUALITY_360 = "流畅";
    public static final String QUALITY_480 = "清晰";
    public static final String QUALITY_720 = "高清";
    public static final String QUALITY_1080 = "超清";

    public static final String TGA_QUALITY_270 = "标清";
    public static final String TGA_QUALITY_480 = "高清";
    public static final String TGA_QUALITY_720 = "超清";
    public static final String TGA_QUALITY_1080 = "蓝光";


    /**
     * Double-brace initialization builds an anonymous HashMap subclass whose contents stay
     * mutable. Each value is the label, a space and the resolution, e.g. QUALITY_720 maps to its
     * label plus " 720P". TGA_ labels reuse some of these strings, so TGA_QUALITY_480 finds the
     * 720P entry, and TGA_QUALITY_1080 matches no key.
     */
    public static final Map<String, String> QUALITY_MAP = new HashMap<String, String>(){{
        put(QUALITY_270, QUALITY_270 + " 270P");
        put(QUALITY_360, QUALITY_360 + " 360P");
        put(QUALITY_480, QUALITY_480 + " 480P");
        put(QUALITY_720, QUALITY_720 + " 720P");
        put(QUALITY_1080, QUALITY_1080 + " 1080P");
    }};
}
