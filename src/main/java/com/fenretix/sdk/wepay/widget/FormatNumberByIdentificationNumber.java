/*
 * Formats a Chinese identity-card number as the user types or pastes, adding spaces so the
 * characters show in groups of 6, 8 and 4. filter first builds the text as it would look after the
 * edit. It rejects source that fails RegularUtils.matchChinaIdNumberWithSpaces, text longer than
 * 18 characters, and text with anything but digits before an optional final X. When grouping
 * changes the text, filter accepts the raw edit and posts a setText of the grouped value, with the
 * cursor placed using getInsertInsertCursor; mOldValue and atomicFlag stop that posted text from
 * being reformatted again.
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
import java.util.regex.Pattern;

/**
 * 身份证号码输入格式化（支持粘贴）
 * <p>
 * 使用场景：身份证号码输入框
 */
public class FormatNumberByIdentificationNumber implements InputFilter {
    private final TextView mTextView;
    /**
     * Last grouped value posted to the view; the posted setText runs filter again with this text,
     * and the check against it lets that pass unchanged.
     */
    private String mOldValue;
    /**
     * False while a reformat is posted but not yet applied; edits in that window are accepted
     * without grouping.
     */
    private final AtomicBoolean atomicFlag = new AtomicBoolean(true);
    private static final String WHITE_SPACE = " ";

    public FormatNumberByIdentificationNumber(TextView textView) {
        this.mTextView = textView;
    }

    /**
     * 光标前一位是空格时返回1，否则返回0
     */
    private int getInsertInsertCursor(String sourceText, int dStart, int destinationLength) {
        // Checks the character just before where the cursor would land in the grouped text; e.g.
        // typing "1" after "110101" gives "110101 1", cursorPosition 7 and a space at index 6, so
        // 1 is returned and the cursor skips past the space. An out-of-range index is caught and
        // gives 0.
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

        // Clearing an empty field resets mOldValue, so the next value typed is not mistaken for
        // the last posted one.
        if (TextUtils.isEmpty(source) && TextUtils.isEmpty(dest)) {
            mOldValue = null;
            return null;
        }

        if (!TextUtils.isEmpty(source)
                && !RegularUtils.matchChinaIdNumberWithSpaces(source.toString())) {
            mTextView.post(() -> AndroidX.showToast(mTextView.getContext(), R.string.wbx_sdk_text_id_number_error_hint));
            return "";
        }

        int dStartCursorPosition = dStart;

        SpannableStringBuilder builder = new SpannableStringBuilder(dest);
        if (dStart == dEnd) {
            builder.insert(dStart, source, start, end);
        } else {
            builder.replace(dStart, dEnd, source, start, end);
        }

        if (!TextUtils.isEmpty(mOldValue) && mOldValue.equals(builder.toString())) return null;

        String afterRemoveWhiteSpace = builder.toString().replaceAll("[" + WHITE_SPACE + "]", "");
        // Only edits that add text are refused past 18 characters; deletions pass even on longer
        // text.
        if (afterRemoveWhiteSpace.length() > 18 && !TextUtils.isEmpty(source)) {
            return "";
        }
        String pattern = "[0-9]*[Xx]?";
        // X or x is accepted only as the last character.
        if (!Pattern.matches(pattern, afterRemoveWhiteSpace)) {
            return "";
        }

        char[] chars = afterRemoveWhiteSpace.toCharArray();
        StringBuilder formatStr = new StringBuilder();
        for (int i = 0; i < chars.length; i++) {
            // Spaces go before index 6 and index 14, so 18 characters split into 6, 8 and 4, e.g.
            // "110101199001011234" becomes "110101 19900101 1234".
            if (i > 0 && i < 7 && i % 6 == 0) {
                formatStr.append(WHITE_SPACE);
            }

            if (i > 7 && i % 7 == 0) {
                formatStr.append(WHITE_SPACE);
            }

            formatStr.append(chars[i]);
        }

        // Text that is already grouped, or an edit that arrives while a reformat is pending, is
        // accepted as typed.
        if (formatStr.toString().equals(builder.toString()) || !atomicFlag.get())
            return null;

        atomicFlag.set(false);

        mOldValue = formatStr.toString();
        String value = mOldValue;

        mTextView.post(() -> {
            mTextView.setText(value);

            // After an insertion the cursor goes past the inserted characters, plus one more if a
            // space sits just before it. After a replacement or deletion it goes to dStart.
            // Math.min keeps it within the text.
            if (mTextView instanceof EditText) {
                ((EditText) mTextView).setSelection(Math.min(value.length(),
                        dStart == dEnd
                                ? (dStartCursorPosition + end + getInsertInsertCursor(value, dStartCursorPosition, end))
                                : dStartCursorPosition));
            }

            atomicFlag.set(true);
        });

        return null;
    }
}
