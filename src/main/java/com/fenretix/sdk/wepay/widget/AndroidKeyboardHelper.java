/*
 * Drives a KeyboardView as the only input for one EditText by loading a fixed layout into it and
 * routing its key events back into the field. The constructor does all the wiring: it turns off
 * the system input method on focus, registers itself as the view's action listener, and makes
 * focus and clicks on the field show or hide the view. Key presses edit the field's text at the
 * cursor, the cancel key only hides the view, and the other listener callbacks do nothing.
 */
package com.fenretix.sdk.wepay.widget;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Vibrator;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fenretix.sdk.wepay.R;
import com.fenretix.utils.extentions.AndroidX;

// 身份证号码自定义键盘，替代系统软键盘
public class AndroidKeyboardHelper implements KeyboardView.OnKeyboardActionListener {
    private KeyboardView mKeyboardView;
    private EditText mEditText;
    private Keyboard mKeyboard;
    private final InputMethodManager mInputMethodManager;
    private final Vibrator mVibrator;

    public AndroidKeyboardHelper(KeyboardView keyboardView, EditText editText) {
        this.mVibrator = (Vibrator) keyboardView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        this.mInputMethodManager = (InputMethodManager)
                keyboardView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the system soft keyboard from opening when the field gains focus, so only the
        // custom view appears.
        editText.setShowSoftInputOnFocus(false);
        this.mKeyboard = new Keyboard(editText.getContext(), R.xml.wbx_keyboard_id_card_number);
        this.mKeyboardView = keyboardView;
        this.mEditText = editText;
        mKeyboardView.setOnKeyboardActionListener(this);
        mKeyboardView.setKeyboard(this.mKeyboard);
        mKeyboardView.setEnabled(true);
        mKeyboardView.setPreviewEnabled(false);

        mEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                showKeyboard();
            } else {
                hideKeyboard();
            }
        });
        // Focus changes fire only when focus moves, so this listener is what brings the view back
        // when the already focused field is tapped after the cancel key hid it.
        mEditText.setOnClickListener(v -> showKeyboard());
    }

    public static AndroidKeyboardHelper attach(KeyboardView keyboardView, EditText editText) {
        return new AndroidKeyboardHelper(keyboardView, editText);
    }

    public void hideKeyboard() {
        if (mKeyboardView != null &&
                mKeyboardView.getVisibility() != View.GONE) {
            mKeyboardView.setVisibility(View.GONE);
        }
    }

    public boolean isShowKeyboard() {
        return mKeyboardView != null && mKeyboardView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        Editable editable = mEditText.getText();
        // Only the cursor position is used, so a selected range is not replaced by typing.
        int start = mEditText.getSelectionStart();
        AndroidX.postTouchFeed(mVibrator);
        switch (primaryCode) {
            case Keyboard.KEYCODE_DELETE:
                if (editable != null && editable.length() > 0) {
                    // With the cursor at 0 there is nothing before it, so delete does nothing even
                    // when the field has text; with the cursor at 3, the third character is
                    // removed.
                    if (start > 0) {
                        editable.delete(start - 1, start);
                    }
                }
                break;
            case Keyboard.KEYCODE_CANCEL:
                hideKeyboard();
                break;
            default:
                // Any other code is inserted as a character value at the cursor, so a code of 48
                // inserts "0".
                editable.insert(start, Character.toString((char) primaryCode));
                break;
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

    public void showKeyboard() {
        if (mEditText != null) {
            if (mInputMethodManager != null) {
                // Hiding the system input method is posted to the field's queue, so it runs after
                // the current focus or click handling.
                mEditText.post(() -> mInputMethodManager
                        .hideSoftInputFromWindow(mEditText.getWindowToken(), 0));
            }
        }
        if (mKeyboardView != null &&
                mKeyboardView.getVisibility() != View.VISIBLE) {
            mKeyboardView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeUp() {

    }
}
