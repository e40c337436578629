package com.fenretix.sdk.wepay.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;

import com.fenretix.sdk.wepay.R;
import com.fenretix.utils.function.Consumer;

/**
 * Dialog with a message and two choices: the negative (left, cancel) and the positive (right,
 * confirm) button. An empty negative label leaves only the positive button. A click dismisses the
 * dialog and hands the button's label to its listener.
 */
public class Alert2ChooseDialog implements DismissDialog {
    private AlertDialog mDialog;
    private TextView mNegativeButton;
    private Integer mNegativeTextColor;
    private Consumer<String> mOnConfirmClickListener;
    private Consumer<String> mOnCancelClickListener;

    public void showMessage(Activity activity, @StringRes int message, @StringRes int negative, @StringRes int positive) {
        showMessage(activity, activity.getString(message), activity.getString(negative), activity.getString(positive));
    }

    public void showMessage(Activity activity, CharSequence message, @StringRes int negative, @StringRes int positive) {
        showMessage(activity, message, activity.getString(negative), activity.getString(positive));
    }

    public void showMessage(Activity activity, CharSequence message, CharSequence negative, CharSequence positive) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View view = View.inflate(activity, R.layout.wbx_sdk_dialog_alert_2_choose, null);
        ((TextView) view.findViewById(R.id.wbx_sdk_alert_message)).setText(message);
        mNegativeButton = view.findViewById(R.id.wbx_sdk_alert_negative_btn);
        TextView positiveButton = view.findViewById(R.id.wbx_sdk_alert_positive_btn);
        mNegativeButton.setText(negative);
        mNegativeButton.setVisibility(TextUtils.isEmpty(negative) ? View.GONE : View.VISIBLE);
        if (mNegativeTextColor != null) {
            mNegativeButton.setTextColor(mNegativeTextColor);
        }
        positiveButton.setText(positive);
        mNegativeButton.setOnClickListener(v -> onClick(mOnCancelClickListener, negative));
        positiveButton.setOnClickListener(v -> onClick(mOnConfirmClickListener, positive));

        mDialog = new AlertDialog.Builder(activity).setView(view).setCancelable(false).create();
        mDialog.show();
    }

    private void onClick(Consumer<String> listener, CharSequence label) {
        dismiss();
        if (listener != null) {
            listener.accept(String.valueOf(label));
        }
    }

    public Alert2ChooseDialog setNegativeTextColor(@ColorInt int color) {
        this.mNegativeTextColor = color;
        if (mNegativeButton != null) {
            mNegativeButton.setTextColor(color);
        }
        return this;
    }

    public Alert2ChooseDialog setOnConfirmClickListener(Consumer<String> listener) {
        this.mOnConfirmClickListener = listener;
        return this;
    }

    public Alert2ChooseDialog setOnCancleClickListener(Consumer<String> listener) {
        this.mOnCancelClickListener = listener;
        return this;
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    @Override
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
