/*
 * Static window helpers for the SDK's activities: hiding the soft keyboard, switching an activity
 * to immersive full screen, and making its decor view unfocusable. The keyboard helper finds its
 * activity through AppContexts and does nothing when that context isn't an Activity.
 */
package com.tencent.grobot.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tencent.grobot.api.system.AppContexts;

/**
 * Window helpers of the SDK's screens.
 */
public final class FuncUtils {
    private FuncUtils() {
    }

    /**
     * Hides the soft keyboard of the activity showing, if any.
     */
    public static void hideSoftkeyboard() {
        Context ctx = AppContexts.hostActivity();
        // instanceof also rejects null, so having no activity is a silent no-op.
        if (!(ctx instanceof Activity)) {
            return;
        }
        View focus = ((Activity) ctx).getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A window with nothing focused has no token to close the keyboard against, so the call is
        // skipped.
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Immersive full screen: navigation and status bars hidden until swiped in.
     */
    public static void hideVirtualNavigation(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The LAYOUT_* flags lay content out as if the bars were already hidden, so the page
        // doesn't jump when a bar is swiped in.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Keeps the window from taking focus from the game's views behind it.
     */
    public static void noFocus(Activity activity) {
        // Only the decor view is made unfocusable; child views keep their own focus settings.
        activity.getWindow().getDecorView().setFocusable(false);
    }
}
