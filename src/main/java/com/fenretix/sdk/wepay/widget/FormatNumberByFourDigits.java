/*
 * An input filter that groups the digits in a text field into blocks of four separated by spaces.
 * Inserted text that RegularUtils.matchDigitalWithSpaces rejects is dropped and a toast is shown.
 * Otherwise the filter applies the edit to a copy of the text, removes the spaces and regroups the
 * digits. If the spacing differs from the edited text, it posts the regrouped text back to the
 * TextView and places the cursor after the edit, while the edit itself passes unchanged.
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
 * desc   : 每隔 4 位加一个空格
 */
public class FormatNumberByFourDigits implements InputFilter {
    private static final String WHITE_SPACE = " ";
    private final TextView mTextView;
    private final AtomicBoolean atomicFlag = new AtomicBoolean(true);
    private String mOldValue;

    public FormatNumberByFourDigits(TextView textView) {
        mTextView = textView;
    }

    /**
     * 光标前一位为空格时返回 1, 否则返回 0
     *
     * @param start 插入位置
     * @param count 插入内容的长度
     */
    private int getInsertInsertCursor(String text, int start, int count) {
        int lineHave = 0;
        // Checks the character just before index start + count in the new text; an out-of-range
        // index is caught and counts as 0.
        if (start + count > 0) {
            try {
                String substring = text.substring(start + count - 1, start + count);
                if (WHITE_SPACE.equals(substring)) {
                    lineHave += 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lineHave;
    }

    @Override
    public CharSequence filter(CharSequence charSequence, int nStart, int nEnd, Spanned spanned, int dStart, int dEnd) {
        if (mTextView == null) return null;

        if (TextUtils.isEmpty(charSequence) && TextUtils.isEmpty(spanned)) {
            mOldValue = null;
            return null;
        }

        if (!TextUtils.isEmpty(charSequence) && !RegularUtils.matchDigitalWithSpaces(charSequence.toString())) {
            // The toast is posted through the view, not shown from inside the filter call.
            mTextView.post(() -> AndroidX.showToast(mTextView.getContext(), R.string.wbx_sdk_text_only_support_input_digital_hint));
            return "";
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);

        SpannableStringBuilder preba =
                (dStart == dEnd) ? builder.insert(dStart, charSequence, nStart, nEnd) : builder.replace(dStart, dEnd, charSequence, nStart, nEnd);

        // Matches the filter call made by the posted setText, which then passes without being
        // regrouped again.
        if (!TextUtils.isEmpty(mOldValue) &&
                mOldValue.equals(preba.toString())) {
            return null;
        }

        // 去掉已经有的空格
        String clearSpace = preba.toString().replaceAll("[ ]", "");
        char[] digitals = clearSpace.toCharArray();
        StringBuilder lineStringBuffer = new StringBuilder();
        // Example: "1234567890123" becomes "1234 5678 9012 3".
        for (int i = 0; i < digitals.length; i++) {
            // 每隔四个数字空格 切 13位效果 4 4 4 1
            if (i > 0 && i % 4 == 0) {
                lineStringBuffer.append(" ");
            }
            lineStringBuffer.append(digitals[i]);
        }

        // Rewrites only when the spacing differs from the edited text and no rewrite is pending.
        if (!lineStringBuffer.toString().equals(preba.toString()) && atomicFlag.get()) {
            // 回写文本期间不再重复触发
            atomicFlag.set(false);
            mOldValue = lineStringBuffer.toString();
            String newValue = mOldValue;
            // After an insertion the cursor goes to dStart + nEnd, plus one if the character
            // before that index in the new text is a space; after a replace or delete it stays at
            // dStart. Example: typing "5" at 4 in "1234" gives "1234 5", index 4 holds the space,
            // so the cursor goes to 6.
            mTextView.post(() -> {
                mTextView.setText(newValue);
                if (mTextView instanceof EditText) {
                    ((EditText) mTextView).setSelection(Math.min(newValue.length(),
                            dStart == dEnd ? dStart + nEnd + getInsertInsertCursor(newValue, dStart, nEnd) : dStart));
                }
                atomicFlag.set(true);
            });

        }
        return null;
    }
}
