/*
 * An input filter that keeps a card expiry field in MM/YY form. Each edit is first applied to a
 * copy of the current text, spaces are removed, and the result must match one of the allowed
 * prefixes; any other result returns an empty string in place of the incoming characters. Accepted
 * edits pass unchanged. When the result needs a new form, such as a '/' after a valid month, the
 * new text is posted back to the TextView and the cursor is moved to its end.
 */
package com.fenretix.sdk.wepay.widget;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

/**
 * desc   : 信用卡日期 (有效期)  格式过滤器
 */
public class FormatDateByCreditCard implements InputFilter {

    private final TextView mTextView;
    private final AtomicBoolean atomicFlag = new AtomicBoolean(true);
    private String mOldValue;

    public FormatDateByCreditCard(TextView textView) {
        mTextView = textView;
    }

    @Override
    public CharSequence filter(CharSequence charSequence, int nStart, int nEnd, Spanned spanned, int dStart, int dEnd) {
        if (mTextView == null) return null;

        // An empty source and an empty field mean the field was cleared, so the remembered value
        // is reset.
        if (TextUtils.isEmpty(charSequence) && TextUtils.isEmpty(spanned)) {
            mOldValue = null;
            return null;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);

        SpannableStringBuilder preview = (dStart == dEnd) ?
                builder.insert(dStart, charSequence, nStart, nEnd) : builder.replace(dStart, dEnd, charSequence, nStart, nEnd);

        // The posted setText passes through this filter again; a preview equal to mOldValue lets
        // it through without starting another rewrite.
        if (!TextUtils.isEmpty(mOldValue) &&
                mOldValue.equals(preview.toString())) {
            return null;
        }

        // 去掉已经有的空格
        String clearSpace = preview.toString().replaceAll("[ ]", "");

        StringBuilder textBuilder = new StringBuilder();
        // 1 只允许输入0-9
        if (clearSpace.length() == 1 && Pattern.matches("[0-9]", clearSpace)) {
            textBuilder.append(clearSpace);
        }
        // 12 只允许前两位输入 在01-12之间
        else if (clearSpace.length() == 2 && Pattern.matches("0[1-9]|1[0-2]", clearSpace)) {
            textBuilder.append(clearSpace);
            textBuilder.append("/");
        }
        // 12/1 只允许前四位输入
        else if (clearSpace.length() == 4 && Pattern.matches("(0[1-9]|1[0-2])/[0-9]", clearSpace)) {
            textBuilder.append(clearSpace);
        }
        // 12/12 只允许五位
        else if (clearSpace.length() == 5 && Pattern.matches("(0[1-9]|1[0-2])/[0-9]{2}", clearSpace)) {
            textBuilder.append(clearSpace);
        } else {
            // Any other shape, including length 3 such as "12/", returns "", which replaces the
            // incoming characters with nothing.
            return "";
        }

        // atomicFlag stays false until the posted block runs, so at most one rewrite is queued at
        // a time. Example: typing 1 and then 2 gives the preview "12", which is rewritten to "12/"
        // with the cursor after the slash.
        if (!TextUtils.isEmpty(textBuilder) && !textBuilder.toString().equals(mOldValue) && atomicFlag.get()) {
            atomicFlag.set(false);
            mOldValue = textBuilder.toString();
            String newValue = mOldValue;
            mTextView.post(() -> {
                mTextView.setText(newValue);
                if (mTextView instanceof EditText) {
                    ((EditText) mTextView).setSelection(newValue.length());
                }
                atomicFlag.set(true);
            });
        }

        return null;
    }
}
