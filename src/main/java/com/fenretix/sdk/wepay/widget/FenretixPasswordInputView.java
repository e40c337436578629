/*
 * Combines a title, a message, an error label, a masked password box and a number keyboard into
 * one password-entry view inflated from a layout. The keyboard reports each key change to
 * onKeyChange. That method edits the mask text it receives and, once six keys are collected, joins
 * their values with ';' and passes them to OnGeneratePasswordCallback. Forbidden input attempts go
 * to the same callback. The other public methods set label texts or pass settings straight on to
 * the keyboard.
 */
package com.fenretix.sdk.wepay.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.kernel.api.ServiceManager;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.StringX;
import com.fenretix.utils.function.Supplier;

import java.util.LinkedList;

public class FenretixPasswordInputView extends RelativeLayout implements WbxNumberKeyboard.OnPasswordKeyChangeListener {
    private TextView titleLabel;
    private TextView msgLabel;
    private WbxNumberKeyboard keyboard;
    private TextView errLabel;
    private EhkPasswordEditText mPasswordET;
    private OnGeneratePasswordCallback mOnGeneratePasswordCallback;

    public FenretixPasswordInputView(Context context) {
        this(context, null);
    }

    public FenretixPasswordInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FenretixPasswordInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        View inflate = inflater.inflate(R.layout.wbx_sdk_layout_password_input, this, true);
        // If nothing was inflated the view hides itself and skips the rest of setup, leaving every
        // child field null.
        if (inflate == null) {
            setVisibility(GONE);
            return;
        }

        msgLabel = inflate.findViewById(R.id.layout_password_label_message);

        // Read through the theme so themed values apply; recycled in the finally block even if
        // inflating the stub throws.
        TypedArray KeyValue = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FenretixPasswordInputView, 0, 0);

        try {
            int inflatedId = KeyValue.getResourceId(R.styleable.FenretixPasswordInputView_wbx_inflatedId, 0);
            // A non-zero wbx_inflatedId names a layout that replaces the ViewStub; without it the
            // stub is never inflated.
            if (inflatedId != 0) {
                ViewStub viewStub = inflate.findViewById(R.id.viewStub);
                viewStub.setLayoutResource(inflatedId);
                viewStub.inflate();
            }
        } finally {
            KeyValue.recycle();
        }

        titleLabel = inflate.findViewById(R.id.layout_password_label_title);

        keyboard = inflate.findViewById(R.id.layout_password_keyboard);

        errLabel = inflate.findViewById(R.id.layout_password_label_error);

        mPasswordET = inflate.findViewById(R.id.layout_password_input_password);

        LinearLayout layoutPassword = inflate.findViewById(R.id.ll_layout_password_input_password);

        // Posted so it runs after layout, when this view's measured height is known. The password
        // row's top margin becomes 15% of that height, so a 1000 px tall view gives a 150 px
        // margin.
        layoutPassword.post(() -> {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layoutPassword.getLayoutParams();
            layoutParams.topMargin = (int) (getMeasuredHeight() * 0.15);
            layoutPassword.setLayoutParams(layoutParams);
        });

        // 监听按键变更事件
        keyboard.setOnKeyChangeListener(this);
        // Shows the keyboard only if it is not already shown.
        if (!keyboard.isShowKeyboard()) {
            keyboard.showKeyboard();
        }

        // 3: 随机键盘, 2: 普通键盘
        int keyboardFlag = ServiceManager.getBizApi().isRandomKeyboard() ? 3 : 2;
        keyboard.setKeyboardFlag(keyboardFlag);
    }

    public void disposePasswordKeyboardCache() {
        keyboard.disposePasswordKeyboardCache();
    }

    public String getMessageText() {
        // Converts the message to a String through ObjectX.safeRun, with StringX.empty() as the
        // other value.
        return ObjectX.safeRun(msgLabel.getText(), CharSequence::toString, StringX.empty());
    }

    public String getPassword() {
        // Returns the password box text as a String, using the same safeRun pattern as
        // getMessageText.
        return ObjectX.safeRun(mPasswordET.getText(), Editable::toString, StringX.empty());
    }

    /**
     * @return 判断密码是否过于简单
     * true 密码过于简单 false 密码简单度可以接受
     */
    @Deprecated
    public boolean isEasyPassword() {
        return keyboard.isEasyPassword();
    }

    @Override
    public void onInputForbiddenAttempt() {
        // Does nothing when no callback has been set.
        if (mOnGeneratePasswordCallback != null) {
            mOnGeneratePasswordCallback.onInputForbiddenAttempt();
        }
    }

    @Override
    public void onKeyChange(@NonNull Editable editable,
                            @NonNull CharSequence oldChar,
                            @NonNull CharSequence newChar,
                            @NonNull LinkedList<String> keyboards) {
        // 按下的字符和按键列表都为空时,清空输入
        if (TextUtils.isEmpty(newChar) && keyboards.isEmpty()) {
            editable.clear();
            return;
        }

        // 按下的字符为空,按键列表不为空时,删除最后一位
        if (TextUtils.isEmpty(newChar) && !keyboards.isEmpty()) {
            // Removes the last character of the editable the keyboard passed in.
            int textLength = editable.length();
            editable.delete(textLength - 1, textLength);
            return;
        }

        // 追加一位掩码,满六位时生成密码
        if (!TextUtils.isEmpty(newChar) && keyboards.size() < 7) {
            // Appends one mask character per key press. The size of the key list, not the length
            // of the mask, decides when the password is complete.
            editable.append("*");

            // Example: keys [a, b, c, d, e, f] give "a;b;c;d;e;f", with no trailing ';' because a
            // separator is added only while keys remain. poll() removes each key from the list the
            // keyboard passed in, so the list is empty when onGenerate runs; without a callback
            // the list is left untouched.
            if (keyboards.size() == 6 && mOnGeneratePasswordCallback != null) {
                StringBuilder stringBuilder = new StringBuilder();
                while (keyboards.peek() != null) {
                    stringBuilder.append(keyboards.poll());
                    if (keyboards.size() != 0) {
                        stringBuilder.append(";");
                    }
                }
                mOnGeneratePasswordCallback.onGenerate(this, stringBuilder.toString());
            }
        }
    }

    public void setAllowInput(Supplier<Boolean> allowInputPredicate) {
        // Passed to the keyboard unchanged.
        keyboard.setAllowInput(allowInputPredicate);
    }

    public void setErrorText(String value) {
        errLabel.setText(value);
    }

    public void setMessageText(String value) {
        msgLabel.setText(value);
    }

    public void setOnGeneratePasswordCallback(OnGeneratePasswordCallback callback) {
        this.mOnGeneratePasswordCallback = callback;
    }

    public void setPassword(String value) {
        // Clears first, so an empty value leaves the box empty and a non-empty value replaces the
        // old text instead of adding to it.
        ObjectX.safeRun(mPasswordET.getText(), Editable::clear);
        if (value.isEmpty()) {
            return;
        }
        ObjectX.safeRun(mPasswordET.getText(), editable -> editable.append(value));
    }

    public void setTitleText(String value) {
        titleLabel.setText(value);
    }

    public void setWalletId(String walletId) {
        // The wallet id is passed to the keyboard through setSecret.
        keyboard.setSecret(walletId);
    }

    /**
     * Implemented by the owner of this view to receive the joined key values and notices of
     * forbidden input.
     */
    public interface OnGeneratePasswordCallback {
        /**
         * 生成一个密码
         *
         * @param self  enclosing this
         * @param value 由 ; 分割的按键值
         */
        void onGenerate(@NonNull View self, @NonNull String value);

        void onInputForbiddenAttempt();
    }
}
