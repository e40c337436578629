package com.fenretix.sdk.wepay.features.funds;

import android.animation.AnimatorListenerAdapter;

/**
 * Slides the payment method list in and out.
 */
public interface FundsConfirmationPaymentMethodListAnimationDelegate {

    boolean isShowLayout();

    void startFadeInAnimator(AnimatorListenerAdapter listener);

    void startFadeOutAnimator(AnimatorListenerAdapter listener);

    void setFundsConfirmationPresenter(FundsConfirmationPresenter presenter);
}
