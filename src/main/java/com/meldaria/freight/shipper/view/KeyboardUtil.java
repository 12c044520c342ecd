/*
 * Drives an on-screen keyboard for typing plate numbers into one EditText. The constructor finds
 * keyboard_view in the given activity, loads the keys from R.xml.keyboard and attaches the
 * listener. Each key press edits the text at the cursor, while the done and cancel keys hide the
 * view. showKeyboard and hideKeyboard only toggle visibility, and the activity's layout must
 * contain keyboard_view before construction.
 */
package com.meldaria.freight.shipper.view;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.meldaria.freight.shipper.R;

/**
 * 车牌号键盘：布局中的 keyboard_view 显示 R.xml.keyboard 的字母和数字，按键写入输入框
 */
public class KeyboardUtil {
    private final KeyboardView keyboardView;
    private final EditText editText;

    public KeyboardUtil(Activity activity, Context context, EditText editText) {
        this.editText = editText;
        keyboardView = (KeyboardView) activity.findViewById(R.id.keyboard_view);
        keyboardView.setKeyboard(new Keyboard(context, R.xml.keyboard));
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(true);
        // Field initializers run before the constructor body, so listener is already set here even
        // though it is declared further down.
        keyboardView.setOnKeyboardActionListener(listener);
    }

    private final KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            Editable editable = editText.getText();
            int start = editText.getSelectionStart();
            if (primaryCode == Keyboard.KEYCODE_DELETE) {
                // Deletes the character before the cursor; at position 0 nothing is removed.
                if (editable != null && start > 0) {
                    editable.delete(start - 1, start);
                }
            } else if (primaryCode == Keyboard.KEYCODE_DONE || primaryCode == Keyboard.KEYCODE_CANCEL) {
                hideKeyboard();
            } else {
                // Key codes are used directly as characters, so a key with code 65 inserts "A". A
                // negative selection start, as when there is no cursor, inserts at 0.
                editable.insert(Math.max(start, 0), Character.toString((char) primaryCode));
            }
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };

    public void showKeyboard() {
        keyboardView.setVisibility(View.VISIBLE);
    }

    public void hideKeyboard() {
        keyboardView.setVisibility(View.GONE);
    }
}
