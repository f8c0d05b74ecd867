package com.tencent.grobot_hippy.mtt.hippy.views.textinput;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Stand-in for Hippy's HippyTextInput (relocated copy): the page's text field. */
public class HippyTextInput extends EditText {
    public HippyTextInput(Context context) {
        super(context);
    }

    public void showInputMethodManager() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, 0);
        }
    }
}
