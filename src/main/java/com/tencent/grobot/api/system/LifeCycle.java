/*
 * Static registry that passes pause and resume events to registered listeners, along with whether
 * the screen is a container fragment. put ignores null and duplicates, so each listener gets each
 * event once, in registration order.
 */
package com.tencent.grobot.api.system;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the pause and resume of the screens showing to the businesses that put themselves here.
 */
public final class LifeCycle {
    public interface Listener {
        void onPause(boolean isContainerFragment);

        void onResume(boolean isContainerFragment);
    }

    /**
     * Copy-on-write, so a listener may call put or remove during pause or resume; the loop walks a
     * snapshot and is not disturbed.
     */
    private static final List<Listener> sListeners = new CopyOnWriteArrayList<>();

    private LifeCycle() {
    }

    public static void put(Listener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void remove(Listener listener) {
        sListeners.remove(listener);
    }

    public static void pause(boolean isContainerFragment) {
        for (Listener l : sListeners) {
            l.onPause(isContainerFragment);
        }
    }

    public static void resume(boolean isContainerFragment) {
        for (Listener l : sListeners) {
            l.onResume(isContainerFragment);
        }
    }
}
