package com.fenretix.sdk.wepay.widget;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenretix.sdk.wepay.R;
import com.fenretix.utils.function.Supplier;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Number keyboard for the pay password. Each key press adds the digit's HMAC-SHA256 under the
 * secret (the wallet id) to the encoded list that the listener receives, with the key and the text
 * field the keys go to (the focused edit text of the window).
 * Keyboard flag 3 shuffles the digits, 2 keeps them in order.
 */
public class WbxNumberKeyboard extends LinearLayout {
    private static final String KEY_DELETE = "DEL";
    private static final String KEY_NONE = "";

    private final LinkedList<String> mEncodedInput = new LinkedList<>();
    private final StringBuilder mRawInput = new StringBuilder();
    private final Editable mFallbackEditable = new SpannableStringBuilder();
    private OnPasswordKeyChangeListener mOnKeyChangeListener;
    private Supplier<Boolean> mAllowInput;
    private String mSecret = "";
    private int mKeyboardFlag = 2;

    public WbxNumberKeyboard(Context context) {
        this(context, null);
    }

    public WbxNumberKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        buildKeys();
    }

    private void buildKeys() {
        removeAllViews();
        List<String> digits = new ArrayList<>();
        for (int i = 1; i <= 9; i++) {
            digits.add(String.valueOf(i));
        }
        digits.add("0");
        if (mKeyboardFlag == 3) {
            Collections.shuffle(digits);
        }
        List<String> keys = new ArrayList<>(digits.subList(0, 9));
        keys.add(KEY_NONE);
        keys.add(digits.get(9));
        keys.add(KEY_DELETE);

        int keyHeight = getResources().getDimensionPixelSize(R.dimen.wbx_sdk_keyboard_key_height);
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(getContext());
            line.setOrientation(HORIZONTAL);
            for (int column = 0; column < 3; column++) {
                String key = keys.get(row * 3 + column);
                TextView keyView = new TextView(getContext());
                keyView.setGravity(Gravity.CENTER);
                keyView.setText(KEY_DELETE.equals(key) ? getContext().getString(R.string.wbx_sdk_keyboard_delete) : key);
                keyView.setTextSize(22);
                keyView.setTag(key);
                keyView.setOnClickListener(v -> onKey((String) v.getTag()));
                line.addView(keyView, new LayoutParams(0, keyHeight, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private Editable targetEditable() {
        View focus = getRootView().findFocus();
        if (focus instanceof EditText && ((EditText) focus).getText() != null) {
            return ((EditText) focus).getText();
        }
        return mFallbackEditable;
    }

    /**
     * Presses one key: a digit, DEL, or the empty key (ignored).
     */
    public void onKey(String key) {
        if (KEY_NONE.equals(key)) {
            return;
        }
        if (mAllowInput != null && !Boolean.TRUE.equals(mAllowInput.get())) {
            if (mOnKeyChangeListener != null) {
                mOnKeyChangeListener.onInputForbiddenAttempt();
            }
            return;
        }
        String raw;
        if (KEY_DELETE.equals(key)) {
            // A delete with nothing typed is not passed on.
            if (mEncodedInput.isEmpty()) {
                return;
            }
            mEncodedInput.removeLast();
            mRawInput.deleteCharAt(mRawInput.length() - 1);
            raw = "";
        } else {
            if (mEncodedInput.size() >= 6) {
                return;
            }
            // An entry starts afresh once the listener has drained the encoded list.
            if (mEncodedInput.isEmpty()) {
                mRawInput.setLength(0);
            }
            mEncodedInput.add(encode(key));
            mRawInput.append(key);
            raw = key;
        }
        if (mOnKeyChangeListener != null) {
            mOnKeyChangeListener.onKeyChange(targetEditable(), raw, raw, mEncodedInput);
        }
    }

    private String encode(String digit) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((mSecret == null || mSecret.isEmpty() ? "-" : mSecret).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(digit.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void setSecret(String secret) {
        this.mSecret = secret;
    }

    public void setKeyboardFlag(int keyboardFlag) {
        this.mKeyboardFlag = keyboardFlag;
        buildKeys();
    }

    public void setOnKeyChangeListener(OnPasswordKeyChangeListener listener) {
        this.mOnKeyChangeListener = listener;
    }

    public void setAllowInput(Supplier<Boolean> allowInput) {
        this.mAllowInput = allowInput;
    }

    public boolean isShowKeyboard() {
        return getVisibility() == VISIBLE;
    }

    public void showKeyboard() {
        setVisibility(VISIBLE);
    }

    public void hideKeyboard() {
        setVisibility(GONE);
    }

    /**
     * Forgets what was typed so far.
     */
    public void disposePasswordKeyboardCache() {
        mEncodedInput.clear();
        mRawInput.setLength(0);
        mFallbackEditable.clear();
    }

    /**
     * True when the digits typed so far are all the same or run up or down by one.
     */
    @Deprecated
    public boolean isEasyPassword() {
        if (mRawInput.length() < 2) {
            return false;
        }
        boolean same = true, up = true, down = true;
        for (int i = 1; i < mRawInput.length(); i++) {
            int diff = mRawInput.charAt(i) - mRawInput.charAt(i - 1);
            same &= diff == 0;
            up &= diff == 1;
            down &= diff == -1;
        }
        return same || up || down;
    }

    public interface OnPasswordKeyChangeListener {
        /**
         * @param editable          the text field the keys go to
         * @param rawInputTextByKey the key pressed, empty for a delete
         * @param inputTextByKey    the same key as shown
         * @param encodedInputValue the encoded digits typed so far
         */
        void onKeyChange(@NonNull Editable editable, @NonNull CharSequence rawInputTextByKey, @NonNull CharSequence inputTextByKey, @NonNull LinkedList<String> encodedInputValue);

        void onInputForbiddenAttempt();
    }
}
