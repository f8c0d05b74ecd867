/*
 * Singleton relay holding a single keyboard listener. onKeyBoardShow logs the event and forwards
 * it to whichever listener is set at that moment; releaseKeyBoardListener drops the listener, so
 * later events are only logged.
 */
package com.tencent.grobot.nb;

import com.tencent.up.nb.core.utils.TLog;

/**
 * Tells the page about the soft keyboard: shown or not, its style (0 normal, 1 dialog) and height
 * in dp, to the listener the page set.
 */
public final class NativeManager {
    private static final String TAG = "NativeManager";
    private static final NativeManager INSTANCE = new NativeManager();

    public interface KeyBoardListener {
        void onKeyBoardShow(boolean show, int style, int heightDp);
    }

    /**
     * volatile because setting and forwarding may run on different threads. Setting a listener
     * replaces the previous one.
     */
    private volatile KeyBoardListener keyBoardListener;

    private NativeManager() {
    }

    public static NativeManager getInstance() {
        return INSTANCE;
    }

    public void setKeyBoardListener(KeyBoardListener listener) {
        keyBoardListener = listener;
    }

    public void onKeyBoardShow(boolean show, int style, int heightDp) {
        TLog.d(TAG, "onKeyBoardShow " + show + " style=" + style + " height=" + heightDp);
        // Read into a local so that a release between the null check and the call cannot lead to a
        // call on null.
        KeyBoardListener l = keyBoardListener;
        if (l != null) {
            l.onKeyBoardShow(show, style, heightDp);
        }
    }

    public void releaseKeyBoardListener() {
        keyBoardListener = null;
    }
}
