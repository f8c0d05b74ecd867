/*
 * Reads the host activity's display cutout to tell whether the screen has a notch and how far
 * content must stay from it.
 */
package com.tencent.grobot.system;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.tencent.grobot.api.system.AppContexts;

/**
 * The display cutout of the host activity's window.
 */
public final class Screens {
    private Screens() {
    }

    public static boolean isNotch() {
        return cutout() != null;
    }

    /**
     * Safe insets left, top, right, bottom in dp; zeros without a cutout.
     */
    public static int[] notchSizeCompat() {
        int[] size = new int[4];
        DisplayCutout cutout = cutout();
        if (cutout != null) {
            float density = AppContexts.hostActivity().getResources().getDisplayMetrics().density;
            // Pixels become dp, rounded to the nearest: a 96 px top inset at density 3.0 gives 32,
            // and 80 px at 2.75 gives 29.
            size[0] = Math.round(cutout.getSafeInsetLeft() / density);
            size[1] = Math.round(cutout.getSafeInsetTop() / density);
            size[2] = Math.round(cutout.getSafeInsetRight() / density);
            size[3] = Math.round(cutout.getSafeInsetBottom() / density);
        }
        return size;
    }

    private static DisplayCutout cutout() {
        Context ctx = AppContexts.hostActivity();
        // No cutout is reported below API 28, when the host context is not an Activity, or while
        // the decor view has no root insets yet, as before it is attached.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !(ctx instanceof Activity)) {
            return null;
        }
        WindowInsets insets = ((Activity) ctx).getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}
