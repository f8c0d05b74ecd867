/*
 * Extends the Hippy text input so that, in embed-view mode, key events sent through the input
 * connection become text edits directly. onCreateInputConnection wraps the framework connection in
 * XYInputConnection. Its sendKeyEvent commits digits, deletes text and inserts newlines for
 * multi-line text fields, and passes every other key on unchanged. onKeyPreIme separately reports
 * a released back key to the registered OnKeyEventListener.
 */
package com.tencent.grobot.nb.component;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import com.tencent.grobot_hippy.mtt.hippy.views.textinput.HippyTextInput;
import com.tencent.up.nb.core.utils.GlobalUtil;

public class XYEditText extends HippyTextInput {

    public interface OnKeyEventListener {
        void onKeyboardHide();

        void onDeleteClick();
    }

    /**
     * Null until setKeyEventListener is called; onKeyPreIme checks for null before using it.
     */
    private OnKeyEventListener keyEventListener;

    private class XYInputConnection extends InputConnectionWrapper {

        /**
         * The edit text whose selection and input type drive the delete and enter handling.
         */
        XYEditText owner;

        public XYInputConnection(InputConnection target, boolean mutable, XYEditText owner) {
            super(target, mutable);
            this.owner = owner;
        }

        // 嵌入视图模式下自行处理数字键、小键盘数字键、删除键和多行输入的回车键
        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Outside embed-view mode every key goes straight to the wrapped connection.
            if (!GlobalUtil.getInstance().isUseEmbedViewMode()) {
                return super.sendKeyEvent(event);
            }
            Log.i("XYEditText", "VK: sendKeyEvent " + event.getKeyCode());
            // Only key-down events are translated; key-up events and unhandled codes fall through
            // to the wrapped connection.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() >= KeyEvent.KEYCODE_0 && event.getKeyCode() <= KeyEvent.KEYCODE_9) {
                    // The offset from KEYCODE_0 gives the digit, so KEYCODE_0 + 7 yields '7',
                    // committed with the cursor placed after it.
                    commitText(String.valueOf((char)('0' + event.getKeyCode() - KeyEvent.KEYCODE_0)),1);
                    return true;
                } else if (event.getKeyCode() >= KeyEvent.KEYCODE_NUMPAD_0 && event.getKeyCode() <= KeyEvent.KEYCODE_NUMPAD_9) {
                    commitText(String.valueOf((char) ('0' + event.getKeyCode() - KeyEvent.KEYCODE_NUMPAD_0)), 1);
                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    // Bounds are normalised because the selection start may exceed its end when
                    // text was selected backwards.
                    int start = Math.min(owner.getSelectionStart(), owner.getSelectionEnd());
                    int end = Math.max(owner.getSelectionStart(), owner.getSelectionEnd());
                    if (start == end) {
                        // With no selection, one character before the cursor is removed; from API
                        // 24 the code-point variant is used so a surrogate pair is deleted whole.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            deleteSurroundingTextInCodePoints(1, 0);
                        } else {
                            deleteSurroundingText(1, 0);
                        }
                    } else {
                        // The cursor moves to the selection end first, so deleting end - start
                        // characters before it removes exactly the selection. For a selection of
                        // 2..5, three characters go and the cursor ends at 2.
                        setSelection(end, end);
                        deleteSurroundingText(end - start, 0);
                    }
                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && (owner.getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_TEXT_FLAG_MULTI_LINE))
                        == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)) {
                    commitText("\n",1);
                    return true;
                }
            }

            return super.sendKeyEvent(event);
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        Log.i("XYEditText", "onCreateInputConnection");
        // Every connection the IME asks for is wrapped, so the key handling applies to each new
        // connection.
        return new XYInputConnection(super.onCreateInputConnection(outAttrs), true, this);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release of the back key triggers onKeyboardHide. The superclass still runs, but
        // false is returned whatever it answers, so the event is not consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // 返回键抬起时通知键盘收起
            if (this.keyEventListener != null) {
                this.keyEventListener.onKeyboardHide();
            }
            super.onKeyPreIme(keyCode, event);
            return false;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setKeyEventListener(OnKeyEventListener keyEventListener) {
        this.keyEventListener = keyEventListener;
    }

    public XYEditText(Context context) {
        super(context);
    }
}
