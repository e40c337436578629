/*
 * Makes the delegate's payment alert layout visible when the animation it listens to starts; the
 * delegate attaches it to the slide-in, so the sheet appears as it begins moving.
 */
package com.fenretix.sdk.wepay.features.funds;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.fenretix.utils.extentions.ViewX;

class FundsConfirmationOrderDetailShowLayoutListener extends AnimatorListenerAdapter {

    private final FundsConfirmationOrderDetailAnimationDelegateImpl delegate;

    public FundsConfirmationOrderDetailShowLayoutListener(FundsConfirmationOrderDetailAnimationDelegateImpl delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        ViewX.visible(this.delegate.paymentAlertLayout);
    }
}
