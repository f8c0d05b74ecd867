/*
 * A TextView that shows the debug string; each click builds a new DebugDialog from the same
 * startup info.
 */
package com.tencent.up.nb.core;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.tencent.grobot.R;

/** The "DEBUG" mark on a page in a debug environment; a tap opens the DebugDialog. */
public class DebugLabel extends TextView {
    public DebugLabel(Context context, NBStartupInfo startupInfo) {
        super(context);
        setText(R.string.grobot_debug_label);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xCCD32F2F);
        setPadding(12, 6, 12, 6);
        setOnClickListener(v -> new DebugDialog(getContext(), startupInfo).show());
    }
}
