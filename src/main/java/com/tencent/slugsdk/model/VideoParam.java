/*
 * Plain data holder with public mutable fields and no checks; unset fields stay null or 0.
 */
package com.tencent.slugsdk.model;

/**
 * What to play: the video's vid on its platform, in the wanted definition.
 */
public class VideoParam {
    public String vid;
    public int platform;
    public String videoDefine;
}
