/*
 * Debug dialog whose buttons throw a Java exception, start a native crash through JNIManager, or
 * open the typed URL in IsolateWebViewActivityImpl. Its text field shows the last fetcher
 * parameters, the active patch directory and the startup info.
 */
package com.tencent.up.nb.core;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.tencent.grobot.IsolateWebViewActivityImpl;
import com.tencent.grobot.R;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.sdkfix.PatchManager;
import com.tencent.grobot.sdkfix.impl.RDeliveryPatchFetcher;

public class DebugDialog extends Dialog {

    private final NBStartupInfo startupInfo;

    public DebugDialog(@NonNull Context context, NBStartupInfo startupInfo) {
        super(context, R.style.Theme_DevDialog);
        this.startupInfo = startupInfo;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_dialog);

        findViewById(R.id.test_java_crash).setOnClickListener(CrashClickListener.instance);

        findViewById(R.id.test_cpp_crash).setOnClickListener(v -> {
            JNIManager.testNativeCrash();
        });

        findViewById(R.id.launch_webview).setOnClickListener(v -> {
            EditText urlEdit = findViewById(R.id.edit_web_url);
            String url = urlEdit.getText().toString();
            // The URL is passed exactly as typed, with no trimming or empty check, and the dialog
            // closes once the activity has been started.
            Intent intent = IsolateWebViewActivityImpl.getOpenIntent(getContext(), url, true, true);
            getContext().startActivity(intent);
            dismiss();
        });

        EditText detailEdit = findViewById(R.id.debug_info_detail);
        // The three parts are joined with newlines, so each one starts on its own line.
        detailEdit.setText(RDeliveryPatchFetcher.getLastResHubParams() + "\npatch applied:" + PatchManager.getActivePatchDir() + "\n" + startupInfo.getReadableString());
    }

    /**
     * Package-private so that CrashClickListener in this package can reach it; it throws on every
     * call.
     */
    static void triggerJavaCrash(View v) {
        throw new IllegalStateException("test crash from debugDialog");
    }
}
