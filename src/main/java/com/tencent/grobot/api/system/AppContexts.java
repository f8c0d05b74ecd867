package com.tencent.grobot.api.system;

import android.content.Context;
import android.util.SparseArray;

import java.lang.ref.WeakReference;

/** The contexts GRobot works with, by slot: 0 the host activity, 1 the application, 2 CoreActivity. */
public class AppContexts {
    private static final SparseArray<WeakReference<Context>> sContexts = new SparseArray<>();

    public static synchronized void put(int slot, Context context) {
        sContexts.put(slot, new WeakReference<>(context));
    }

    public static synchronized Context get(int slot) {
        WeakReference<Context> ref = sContexts.get(slot);
        return ref != null ? ref.get() : null;
    }

    public static synchronized void delete(int slot) {
        sContexts.remove(slot);
    }

    /** The host activity (the game's, or the SDK's web page activity while it shows). */
    public static Context hostActivity() {
        return get(0);
    }

    /** The application context, else the host activity. */
    public static Context host() {
        Context app = get(1);
        return app != null ? app : get(0);
    }
}
