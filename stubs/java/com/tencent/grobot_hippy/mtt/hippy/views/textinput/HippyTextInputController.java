package com.tencent.grobot_hippy.mtt.hippy.views.textinput;

import android.content.Context;
import android.view.View;

import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyController;
import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyControllerProps;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyArray;
import com.tencent.grobot_hippy.mtt.hippy.uimanager.HippyViewController;

/** Stand-in for Hippy's text input controller (relocated copy): "TextInput" views, prop "value", call "clear". */
@HippyController(name = "TextInput")
public class HippyTextInputController extends HippyViewController<HippyTextInput> {
    @Override
    protected View createViewImpl(Context context) {
        return new HippyTextInput(context);
    }

    @HippyControllerProps(name = "value")
    public void setValue(HippyTextInput view, String value) {
        view.setText(value);
    }

    @Override
    public void dispatchFunction(HippyTextInput view, String functionName, HippyArray params) {
        // Other function names are ignored here, while Hippy's text input also handles
        // focusTextInput, blurTextInput and getValue.
        if ("clear".equals(functionName)) {
            view.setText("");
        }
    }
}
