/*
 * Interface for showing a one-button alert dialog and dismissing it. Overloads accept title,
 * message and button text as character sequences or string resource ids. Those that take button
 * text accept an optional consumer of Alert2ChooseDialog; those without it take a consumer of the
 * message TextView and, optionally, of the TipDialog.
 */
package com.fenretix.sdk.wepay.platform.app;

import android.widget.TextView;

import androidx.annotation.StringRes;

import com.fenretix.sdk.wepay.widget.Alert2ChooseDialog;
import com.fenretix.sdk.wepay.widget.TipDialog;
import com.fenretix.utils.function.Consumer;

/**
 * Every show method returns void, so implementations report no outcome to the caller.
 */
public interface WbxPostAlertDialog {


    /**
     * Text-only form; the four-argument overload adds a consumer that receives the
     * Alert2ChooseDialog.
     */
    void postShowAlertDialog(CharSequence title, CharSequence message, CharSequence buttonText);

    void postShowAlertDialog(CharSequence title, CharSequence message, CharSequence buttonText, Consumer<Alert2ChooseDialog> oneButtonTipDialogConsumer);

    /**
     * No button text here; the consumer receives the message TextView, and the four-argument form
     * adds one for the TipDialog.
     */
    void postShowAlertDialog(@StringRes int titleResId, @StringRes int messageResId, Consumer<TextView> messageStyleConsumer);

    void postShowAlertDialog(@StringRes int titleResId, @StringRes int messageResId, Consumer<TextView> messageStyleConsumer, Consumer<TipDialog> oneButtonDialogStyleConsumer);

    void postShowAlertDialog(CharSequence title, @StringRes int messageResId, Consumer<TextView> messageStyleConsumer);

    void postShowAlertDialog(CharSequence title, CharSequence message, Consumer<TextView> messageStyleConsumer);

    void postShowAlertDialog(CharSequence title, CharSequence message, Consumer<TextView> messageStyleConsumer, Consumer<TipDialog> oneButtonDialogStyleConsumer);

    void postShowAlertDialog(CharSequence title, @StringRes int messageResId, Consumer<TextView> messageStyleConsumer, Consumer<TipDialog> oneButtonDialogStyleConsumer);

    /**
     * Title as text, message and button text as resource ids.
     */
    void postShowAlertDialog(CharSequence title, @StringRes int messageResId, @StringRes int buttonTextResId);

    void postShowAlertDialog(CharSequence title, @StringRes int messageResId, @StringRes int buttonTextResId, Consumer<Alert2ChooseDialog> oneButtonTipDialogConsumer);

    void postShowAlertDialog(@StringRes int titleResId, @StringRes int messageResId, @StringRes int buttonTextResId);

    void postShowAlertDialog(@StringRes int titleResId, @StringRes int messageResId, @StringRes int buttonTextResId, Consumer<Alert2ChooseDialog> oneButtonTipDialogConsumer);

    /**
     * Closes the dialog opened by any of the show overloads.
     */
    void dismissAlertDialog();
}
