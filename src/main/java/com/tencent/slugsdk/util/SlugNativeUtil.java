/*
 * As with any JNI method, calling callHost before its native library is loaded fails with
 * UnsatisfiedLinkError.
 */
package com.tencent.slugsdk.util;

/**
 * The JNI way to the game: callHost is implemented by the game engine's native library, which the engine has
 * loaded before it starts the SDK.
 */
public class SlugNativeUtil {
    public static native void callHost(int clientType, String message);
}
