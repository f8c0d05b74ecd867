package com.tencent.grobot.jni;

/** GRobot's calls into the game's native side. */
public class JNIManager {
    /** Crashes in native code (debug dialog). */
    public static native void testNativeCrash();
}
