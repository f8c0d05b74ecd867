/*
 * Opens the debug dialog by clicking the DebugLabel that an NBBaseContainer puts first among its
 * children, then checks the dialog's detail text, its crash button and its web-view launcher.
 * Robolectric only records the activity start, so the launched intent is read back from the
 * activity's shadow.
 */
package com.tencent.up.nb.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.tencent.grobot.R;
import com.tencent.grobot.api.IsolateWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DebugDialogTest {
    @Test
    public void debugLabelOpensTheDebugDialog() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        NBStartupInfo info = new NBStartupInfo("", "", "", "0", 1, "dbg", "{}", false);
        NBBaseContainer c = NBBaseContainer.newInstance(act, info);
        act.setContentView(c);
        DebugLabel label = (DebugLabel) c.getChildAt(0);

        label.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DebugDialog && dialog.isShowing());
        String detail = ((EditText) dialog.findViewById(R.id.debug_info_detail)).getText().toString();
        // The detail text doubles as the assertion message, so a failure prints all of it. The
        // "patch applied:null" line must come right before the startup info's readable form.
        assertTrue(detail, detail.contains("patch applied:null\n" + info.getReadableString()));

        // The crash button throws straight out of performClick, so the exception and its message
        // are caught on the test thread.
        IllegalStateException crash = assertThrows(IllegalStateException.class,
                () -> dialog.findViewById(R.id.test_java_crash).performClick());
        assertEquals("test crash from debugDialog", crash.getMessage());

        ((EditText) dialog.findViewById(R.id.edit_web_url)).setText("https://nb.bundle.example/web/dbg");
        dialog.findViewById(R.id.launch_webview).performClick();
        // Launching must start IsolateWebViewActivity with the typed URL under "args_url" and
        // close the dialog.
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(IsolateWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://nb.bundle.example/web/dbg", started.getStringExtra("args_url"));
        assertFalse(dialog.isShowing());
    }
}
