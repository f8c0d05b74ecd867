package com.tencent.grobot.api.system;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** The contexts GRobot works with, by slot: 0 the host activity, 1 the application, 2 CoreActivity. */
public class AppContexts {
    private static final SparseArray<WeakReference<Context>> sContexts = new SparseArray<>();
    /** Every context put in slot 0, oldest first. */
    private static final List<WeakReference<Context>> sHosts = new ArrayList<>();

    public static synchronized void put(int slot, Context context) {
        sContexts.put(slot, new WeakReference<>(context));
        if (slot == 0) {
            sHosts.add(new WeakReference<>(context));
        }
    }

    public static synchronized Context get(int slot) {
        WeakReference<Context> ref = sContexts.get(slot);
        return ref != null ? ref.get() : null;
    }

    public static synchronized void delete(int slot) {
        sContexts.remove(slot);
    }

    /**
     * The host activity (the game's, or the SDK's web page activity while it shows): the newest
     * put in slot 0 that is neither finishing nor destroyed.
     */
    public static synchronized Context hostActivity() {
        for (int i = sHosts.size() - 1; i >= 0; i--) {
            Context context = sHosts.get(i).get();
            if (context == null) {
                sHosts.remove(i);
            } else if (!(context instanceof Activity)
                    || !((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                return context;
            }
        }
        return null;
    }

    /** The application context, else the host activity. */
    public static Context host() {
        Context app = get(1);
        return app != null ? app : get(0);
    }
}
