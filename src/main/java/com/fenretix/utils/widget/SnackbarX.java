/*
 * Declares a snackbar-style popup tied to an Activity. The static make factories build
 * SnackbarXImpl instances. The other methods set its label, description, icon and up to three
 * actions (cancel, confirm, help), toggle their visibility and register a close callback,
 * alongside show and cancel. Text and image setters take Object, so the value types they accept
 * are left to the implementation.
 */
package com.fenretix.utils.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.ColorInt;

public interface SnackbarX {

    // region FUNCTION
    static SnackbarX make(Activity activity, long maxDuration) {
        // Uses Gravity.TOP | Gravity.CENTER_HORIZONTAL alignment and a zero bottom margin, and
        // passes maxDuration through unchanged.
        return new SnackbarXImpl(activity, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, maxDuration);
    }

    /**
     * Same as above, but the caller picks the Gravity alignment and the bottom margin.
     */
    static SnackbarX make(Activity activity, int alignment, int snackbarMarginBottom, long maxDuration) {
        return new SnackbarXImpl(activity, alignment, snackbarMarginBottom, maxDuration);
    }

    void show();

    void cancel();

    void setLabelText(Object value);

    void setDescriptionText(Object value);

    void setCancelActionText(Object value);

    void setConfirmActionText(Object value);

    void setIconImage(Object value);

    void setCancelAction(Object value,
                         @ColorInt int yes,
                         View.OnClickListener onClick);

    void setConfirmAction(Object value,
                          @ColorInt int color,
                          View.OnClickListener onClick);

    void setHelpAction(Object value,
                       @ColorInt int color,
                       View.OnClickListener onClick);

    void setCloseCallback(final SnackbarCloseCallback snackbarCloseCallback);

    void setConfirmActionVisible(boolean value);

    void setCancelActionsVisible(boolean value);

    void setHelpActionVisible(boolean value);

    void setCloseButtonVisible(boolean value);
    // endregion
}
