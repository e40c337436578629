/*
 * Formats a phone number as the user types or pastes, grouping the digits 3, 4, 4 and so on with
 * spaces. filter builds the text as it would look after the edit and rejects source that fails
 * RegularUtils.matchDigitalWithMaskWithSpaces, posting a toast. It then regroups the digits. When
 * the grouping is new, it accepts the raw edit and posts a setText of the grouped value with an
 * adjusted cursor. mOldValue and atomicFlag stop the posted setText, and any edits made before it
 * runs, from being regrouped.
 */
package com.fenretix.sdk.wepay.widget;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.utils.RegularUtils;
import com.fenretix.utils.extentions.AndroidX;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 手机号码输入格式化（支持粘贴）
 */
public class FormatNumberByPhoneNumber implements InputFilter {
    private final TextView mTextView;
    /**
     * Last grouped value posted; filter passes text equal to it unchanged, which is how the posted
     * setText gets through.
     */
    private String mOldValue;
    private final AtomicBoolean atomicFlag = new AtomicBoolean(true);
    private static final String WHITE_SPACE = " ";

    public FormatNumberByPhoneNumber(TextView textView) {
        this.mTextView = textView;
    }

    /**
     * 光标前一位是空格时返回1，否则返回0
     */
    private int getInsertInsertCursor(String sourceText, int dStart, int destinationLength) {
        // Returns 1 when the grouped text has a space just before the cursor position; e.g. typing
        // "1" after "138" gives "138 1", cursorPosition 4 and a space at index 3, so the cursor
        // moves one further, to 5. Index errors are caught and give 0.
        int cursorPosition = dStart + destinationLength;

        if (cursorPosition > 0) {
            try {
                String paste = sourceText.substring(cursorPosition - 1, cursorPosition);
                if (WHITE_SPACE.equals(paste))
                    return 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dStart, int dEnd) {
        if (mTextView == null) return null;

        if (TextUtils.isEmpty(source) && TextUtils.isEmpty(dest)) {
            mOldValue = null;
            return null;
        }

        if (!TextUtils.isEmpty(source)
                && !RegularUtils.matchDigitalWithMaskWithSpaces(source.toString())) {
            mTextView.post(() -> AndroidX.showToast(mTextView.getContext(), R.string.wbx_sdk_text_only_support_input_digital_hint));
            return "";
        }

        int dStartCursorPosition = dStart;

        SpannableStringBuilder builder = new SpannableStringBuilder(dest);
        if (dStart == dEnd) {
            builder.insert(dStart, source, start, end);
        } else {
            builder.replace(dStart, dEnd, source, start, end);
        }

        // Deleting only a group space also deletes the digit before it, so the space is not restored.
        if (start == end && dEnd - dStart == 1 && dStart > 0
                && WHITE_SPACE.equals(dest.subSequence(dStart, dEnd).toString())) {
            builder.delete(dStart - 1, dStart);
            // The cursor goes to where the removed digit was; e.g. deleting the space in "138
            // 1234" leaves "131234", which is regrouped as "131 234" with the cursor at 2.
            dStartCursorPosition = dStart - 1;
        }

        if (!TextUtils.isEmpty(mOldValue) && mOldValue.equals(builder.toString())) return null;

        char[] chars = builder.toString().replaceAll("[" + WHITE_SPACE + "]", "").toCharArray();
        StringBuilder formatStr = new StringBuilder();
        for (int i = 0; i < chars.length; i++) {
            // Spaces go before index 3 and then before indexes 7, 11, 15 and so on, so
            // "13812345678" becomes "138 1234 5678".
            if (i > 0 && i < 4 && i % 3 == 0) {
                formatStr.append(WHITE_SPACE);
            }

            if (i > 4 && i % 4 == 3) {
                formatStr.append(WHITE_SPACE);
            }

            formatStr.append(chars[i]);
        }

        // A result equal to the last posted value, or any edit made while a reformat is pending,
        // is accepted as typed.
        if (formatStr.toString().equals(mOldValue) || !atomicFlag.get())
            return null;

        atomicFlag.set(false);

        mOldValue = formatStr.toString();
        String value = mOldValue;

        int finalStartCursorPosition = dStartCursorPosition;

        mTextView.post(() -> {
            mTextView.setText(value);

            // Uses the position adjusted for a deleted group space, so a space deletion puts the
            // cursor where the removed digit was.
            if (mTextView instanceof EditText) {
                ((EditText) mTextView).setSelection(Math.min(value.length(),
                        dStart == dEnd ? (finalStartCursorPosition + end + getInsertInsertCursor(value, finalStartCursorPosition, end)) : finalStartCursorPosition));
            }

            atomicFlag.set(true);
        });

        return null;
    }
}
