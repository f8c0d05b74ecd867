package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's player class, the way an SDK hands a Unity game a message: prints each message
 * and keeps it ("object.method(message)") for the engine stand-in to read.
 */
public final class UnityPlayer {
    public static final List<String> RECEIVED = Collections.synchronizedList(new ArrayList<>());

    private UnityPlayer() {
    }

    /**
     * Unlike Unity, where this runs the named method on the named game object, no object is
     * reached here; the call is only printed and kept in RECEIVED.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        String call = gameObject + "." + methodName + "(" + message + ")";
        System.out.println("engine: UnitySendMessage " + call);
        RECEIVED.add(call);
    }
}
