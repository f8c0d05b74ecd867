package com.tencent.up.nb.core;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/** The "DEBUG" mark on a page in a debug environment. */
public class DebugLabel extends TextView {
    public DebugLabel(Context context, NBStartupInfo startupInfo) {
        super(context);
        setText("DEBUG");
        setTextColor(Color.WHITE);
        setBackgroundColor(0xCCD32F2F);
        setPadding(12, 6, 12, 6);
    }
}
