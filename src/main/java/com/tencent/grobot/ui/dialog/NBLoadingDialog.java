/*
 * A non-cancelable dialog that shows download progress and a message, with the back key routed
 * only to the listener set.
 */
package com.tencent.grobot.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.grobot.R;

/**
 * The page's loading screen while its pack downloads: progress bar and message. Back goes to the
 * listener set, with the back key code as "which".
 */
public class NBLoadingDialog extends Dialog {
    private final ProgressBar progressBar;
    private final TextView message;
    private DialogInterface.OnClickListener onBackClickListener;

    public NBLoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.grobot_loading_dialog);
        // Not cancelable, so back never dismisses it by itself; with no listener set, back does
        // nothing.
        setCancelable(false);
        // Looked up after setContentView, since the views exist only once the layout is inflated.
        progressBar = findViewById(R.id.grobot_loading_progress);
        message = findViewById(R.id.grobot_loading_message);
        setOnKeyListener((dialog, keyCode, event) -> {
            // Only key-up is handled, so one back press calls the listener once, and returning
            // true consumes it.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                    && onBackClickListener != null) {
                onBackClickListener.onClick(dialog, keyCode);
                return true;
            }
            return false;
        });
    }

    public void setProgress(int progress) {
        // ProgressBar clamps a value outside 0..max to the nearest bound.
        progressBar.setProgress(progress);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void setOnBackClickListener(DialogInterface.OnClickListener listener) {
        onBackClickListener = listener;
    }
}
