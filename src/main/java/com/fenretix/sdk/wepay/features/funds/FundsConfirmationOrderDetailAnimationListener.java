package com.fenretix.sdk.wepay.features.funds;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.annotation.Nullable;

/**
 * Ends a move of the payment sheet: the delegate's current animator is cleared when it ends or is
 * cancelled, and each event is passed on to the optional listener.
 */
class FundsConfirmationOrderDetailAnimationListener extends AnimatorListenerAdapter {

    private final FundsConfirmationOrderDetailAnimationDelegateImpl delegate;
    @Nullable
    private final AnimatorListenerAdapter listener;

    public FundsConfirmationOrderDetailAnimationListener(FundsConfirmationOrderDetailAnimationDelegateImpl delegate,
            @Nullable AnimatorListenerAdapter listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (listener != null) {
            listener.onAnimationStart(animation);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (delegate.currentAnimator == animation) {
            delegate.currentAnimator = null;
        }
        if (listener != null) {
            listener.onAnimationEnd(animation);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        if (delegate.currentAnimator == animation) {
            delegate.currentAnimator = null;
        }
        if (listener != null) {
            listener.onAnimationCancel(animation);
        }
    }
}
