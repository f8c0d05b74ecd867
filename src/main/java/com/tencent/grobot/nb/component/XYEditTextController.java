/*
 * Registers as the Hippy TextInput component, so script-side text inputs are created as
 * XYEditText, and focusTextInput focuses the field and may show the keyboard.
 */
package com.tencent.grobot.nb.component;

import android.content.Context;
import android.view.View;

import com.tencent.grobot.api.system.Threads;
import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyController;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyArray;
import com.tencent.grobot_hippy.mtt.hippy.views.textinput.HippyTextInput;
import com.tencent.grobot_hippy.mtt.hippy.views.textinput.HippyTextInputController;

@HippyController(name = "TextInput")
public class XYEditTextController extends HippyTextInputController {
    @Override
    protected View createViewImpl(Context context) {
        return new XYEditText(context);
    }

    @Override
    public void dispatchFunction(HippyTextInput textView, String functionName, HippyArray params) {
        if (functionName.equals("focusTextInput")) {
            // Set before the posted focus request, because requestFocus is refused in touch mode
            // for views that are not focusable in touch mode.
            textView.setFocusableInTouchMode(true);
            Threads.mainThread().post(() -> {
                textView.requestFocus();
                // An empty parameter array or a true first element shows the keyboard; false only
                // focuses the field.
                if (params.size() == 0 || params.getBoolean(0)) {
                    textView.showInputMethodManager();
                }
            });
        } else {
            super.dispatchFunction(textView, functionName, params);
        }
    }
}
