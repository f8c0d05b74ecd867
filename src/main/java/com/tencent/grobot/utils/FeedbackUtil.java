/*
 * Shows a dialog with a text box and logs what the player types when they press send.
 */
package com.tencent.grobot.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.tencent.grobot.R;
import com.tencent.up.nb.core.utils.TLog;

/** The feedback dialog that a shake opens: the player's words go to the log. */
public class FeedbackUtil {
    private static final String TAG = "FeedbackUtil";

    public static void ShowFeedbackDialog(Activity activity) {
        // A null or finishing activity gets no dialog, since its window can no longer show one.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        EditText input = new EditText(activity);
        input.setHint(R.string.grobot_feedback_hint);
        // The text is read when send is pressed and goes only to TLog. Cancel just dismisses.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.grobot_feedback_title)
                .setView(input)
                .setPositiveButton(R.string.grobot_feedback_send,
                        (d, w) -> TLog.i(TAG, "feedback: " + input.getText()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
