package com.tencent.grobot_hippy.mtt.hippy.adapter;

/** Stand-in for Hippy's log adapter (relocated copy): where the engine's log lines go. */
public interface HippyLogAdapter {
    void onReceiveLogMessage(int level, String tag, String msg);
}
