package com.salmon;

import android.content.Context;

/**
 * Stand-in for the Salmons library that GRobot's native side starts with (FFI.init): it only keeps the
 * application context handed over.
 */
public final class Salmons {
    private static volatile Context sContext;

    private Salmons() {
    }

    public static void attachContext(Context context) {
        sContext = context;
    }
}
