/*
 * Converts between dp and pixels with the context's display density, and reads the status bar
 * height from the window's visible frame.
 */
package com.tencent.grobot.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

public final class ViewUtils {
    private ViewUtils() {
    }

    public static int dip2px(Context context, int dip) {
        // The int times float product is rounded to the nearest pixel: at density 2.75, 10 dp
        // gives 27.5, rounded to 28 px.
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }

    public static int px2dip(Context context, int px) {
        // The division is done in float, so 28 px at 2.75 gives 10.18, rounded to 10; a round trip
        // can drift by one unit.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // This is the top of the visible frame, which equals the status bar's height only while
        // the bar is shown.
        return frame.top;
    }
}
