/*
 * Defines the fade-in and fade-out of the order detail. Each call takes an optional animator
 * listener, and its end callback lets callers chain further work. The constant is the 250 duration
 * used by the initial payment bottom sheet animation.
 */
package com.fenretix.sdk.wepay.features.funds;

import android.animation.AnimatorListenerAdapter;

import androidx.annotation.Nullable;

public interface FundsConfirmationOrderDetailAnimationDelegate {

    long INITIALIZE_PAYMENT_BOTTOM_SHEET_ANIMATION_DURATION = 250;

    void startFadeInAnimator(@Nullable final AnimatorListenerAdapter listenerAdapter);

    void startFadeOutAnimator(boolean hideContentLayoutBeforeStart, @Nullable final AnimatorListenerAdapter listenerAdapter);

    void initializePaymentBottomSheetAnimation();

    boolean isShowLayout();

    void setFundsConfirmationPresenter(FundsConfirmationPresenter presenter);

    void onPostKeyboardAnimation();

}
