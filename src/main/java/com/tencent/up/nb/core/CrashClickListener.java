/*
 * Shared single-instance click listener; every click calls DebugDialog.triggerJavaCrash, which
 * throws an IllegalStateException.
 */
package com.tencent.up.nb.core;

import android.view.View;

public final class CrashClickListener implements View.OnClickListener {
    public static final CrashClickListener instance = new CrashClickListener();

    private CrashClickListener() {
    }

    @Override
    public final void onClick(View v) {
        DebugDialog.triggerJavaCrash(v);
    }
}
