/*
 * Passes recognized speech text from the voice engine to the page's listener on the main thread.
 */
package com.tencent.grobot.voice;

import android.content.Context;

import com.tencent.grobot.api.system.Threads;
import com.tencent.up.nb.core.utils.TLog;

/**
 * Speech to text for the page: the game's voice engine does the recognition and hands the text
 * back (GRobot.OnSpeechToText); this hands it on to the listener the page set.
 */
public class VoiceService {
    private static final String TAG = "VoiceService";

    public interface Listener {
        void onSpeechToText(int completeCode, String text);
    }

    /**
     * Static, so every instance delivers to the same listener until onDestroy clears it.
     */
    private static volatile Listener sListener;
    /**
     * Logs only whether an openId was given, never its value.
     */
    public void initVoice(Context context, String openId) {
        TLog.i(TAG, "initVoice, openId set: " + !openId.isEmpty());
    }

    public static void setListener(Listener listener) {
        sListener = listener;
    }

    public void onSpeechToText(int completeCode, String text) {
        TLog.i(TAG, "onSpeechToText code=" + completeCode + " text=" + text);
        // Read once, so a concurrent onDestroy can't null it between the check and the post. A
        // listener cleared after posting still gets that text.
        final Listener l = sListener;
        if (l != null) {
            Threads.mainThread().post(() -> l.onSpeechToText(completeCode, text));
        }
    }

    public static void onDestroy() {
        sListener = null;
    }
}
