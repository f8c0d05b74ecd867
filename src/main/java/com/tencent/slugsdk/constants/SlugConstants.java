/*
 * Integer codes for three call targets (Unity, JNI and an activity), numbered one to three.
 */
package com.tencent.slugsdk.constants;

public class SlugConstants {
    public static final int CALL_UNITY = 1;
    public static final int CALL_JNI = 2;
    public static final int CALL_ACTIVITY = 3;
}
