/*
 * Static native entry points into the game's library. The static block loads the library when the
 * class is first used, so that first use throws UnsatisfiedLinkError if the library is absent, and
 * no method here can run without it.
 */
package com.tencent.grobot.jni;

import com.tencent.grobot.gcloud.account.MSDKAccount;

/** GRobot's calls into the game's native side (libgrobot_dynamic). */
public class JNIManager {
    static {
        // System.loadLibrary maps the bare name to libgrobot_dynamic.so and searches the app's
        // native library path.
        System.loadLibrary("grobot_dynamic");
    }

    /** Crashes in native code (debug dialog). */
    public static native void testNativeCrash();

    /** Loads a native library for the game; its handle, 0 when it could not be loaded. */
    public static native long loadSo(String libName, int resId);

    /** A code and message for the game: 1001 bad session, 1003 no pack, 1000-1999 page monitor codes. */
    public static native void globalCallback(int code, String msg);

    /** The game's MSDK login, or null. */
    public static native MSDKAccount getMSDKAccount();

    /** Result of a third-party page's open (0 shown) and close (0 closed). */
    public static native void nbOpenCallback(int code, String msg);

    public static native void nbCloseCallback(int code, String msg);

    public static native void onGRobotShow();

    public static native void onGRobotClose();

    public static native void reportClose();

    public static native void reportEvent(String certificate, String json);

    /** An action that a page asks the game to run. */
    public static native void urlCallback(String action);
}
