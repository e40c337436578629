/*
 * Slides and fades a bottom payment sheet by animating the translationY of the payment alert
 * layout, measured against the heights of that layout and of the number keyboard. Lifecycle
 * callbacks fill the view fields, attach or detach the click listener, and cancel the running
 * animation. The presenter's auth type decides where the sheet rests: fully raised for password
 * and kaptcha types, or lowered by one keyboard height otherwise. The slide-in, keyboard shift and
 * fade methods share currentAnimator and paymentSheetInitialized, and the fades do nothing until
 * initializePaymentBottomSheetAnimation has been called. The switch button fades this sheet out
 * and then asks the payment method list delegate to fade in.
 */
package com.fenretix.sdk.wepay.features.funds;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.kernel.biz.PayAuthTypeBizProxy;
import com.fenretix.sdk.wepay.platform.app.delegate.InjectDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxActivityLifecycleDelegateAdapter;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxInvisibleActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxInvisibleActivityDelegateImpl;
import com.fenretix.sdk.wepay.widget.WbxNumberKeyboard;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.ViewX;

public class FundsConfirmationOrderDetailAnimationDelegateImpl extends WbxActivityLifecycleDelegateAdapter implements FundsConfirmationOrderDetailAnimationDelegate, ViewX.OnClickRestrictedListener {

    @InjectDelegate(FundsConfirmationPaymentMethodListAnimationDelegateImpl.class)
    private FundsConfirmationPaymentMethodListAnimationDelegate mPaymentMethodListAnimationDelegate;

    @InjectDelegate(WbxInvisibleActivityDelegateImpl.class)
    private WbxInvisibleActivityDelegate mWbxInvisibleActivityDelegate;

    /**
     * Set once by initializePaymentBottomSheetAnimation and never reset here; until it is true,
     * both fade methods return without calling their listener.
     */
    public boolean paymentSheetInitialized = false;
    public FundsConfirmationPresenter presenter;
    public Activity activity;
    public ViewGroup paymentAlertLayout;
    public ViewGroup switchPaymentMethodBtn;
    public WbxNumberKeyboard keyboardView;
    public ImageButton closeBtn;
    /**
     * The animation now moving the sheet. The slide-in and the keyboard shift write it, and the
     * fade set's listener sets and clears it. It is cancelled when the activity stops while
     * finishing.
     */
    public Animator currentAnimator;

    public FundsConfirmationOrderDetailAnimationDelegateImpl() {

    }

    /**
     * Reports whether the sheet sits at or above its resting spot. For a non-password type with a
     * 600 px keyboard, a translationY of 600 gives 600 - 600 = 0 and counts as shown, while 601
     * does not.
     */
    @Override
    public boolean isShowLayout() {
        float translationY = paymentAlertLayout.getTranslationY();

        // Password-style auth types show the layout fully; otherwise the keyboard height stays hidden below
        final PayAuthTypeBizProxy payAuthType = presenter.getPayAuthType();
        if (payAuthType == PayAuthTypeBizProxy.PAY_PASSWORD
                || payAuthType == PayAuthTypeBizProxy.FORCE_PAY_PASSWORD
                || payAuthType == PayAuthTypeBizProxy.NEED_KAPTCHA) {

            return translationY <= 0;

        } else {
            return translationY - keyboardView.getMeasuredHeight() <= 0;
        }
    }

    @Override
    public void initializePaymentBottomSheetAnimation() {
        // Only the first call schedules the slide-in; posting it defers the read of the measured
        // heights until after this call returns.
        if (paymentSheetInitialized) return;

        paymentSheetInitialized = true;
        paymentAlertLayout.post(this::slideInPaymentSheet);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // Kept for closing the sheet through onBackPressed and for reaching the window's decor
        // view during fades.
        this.activity = activity;
    }

    @Override
    public void onActivityInitView(@NonNull Activity activity) {
        // These lookups must run before any animation or click method, since those use the fields
        // without null checks.
        paymentAlertLayout = activity.findViewById(R.id.paymentAlertLayout);
        switchPaymentMethodBtn = activity.findViewById(R.id.switchPaymentMethodBtn);
        keyboardView = activity.findViewById(R.id.keyboardView);
        closeBtn = activity.findViewById(R.id.closeBtn);
    }

    /**
     * Clicks are handled only between resume and pause; onActivityPaused passes null to detach the
     * listener from both buttons.
     */
    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        ViewX.setOnClickRestrictedListener(this, closeBtn, switchPaymentMethodBtn);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        ViewX.setOnClickRestrictedListener(null, closeBtn, switchPaymentMethodBtn);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // A plain stop leaves the animation running; it is cancelled only when the activity is
        // going away.
        if (activity.isFinishing())
            ObjectX.safeRun(currentAnimator, Animator::cancel);
    }

    @Override
    public void onClickRestricted(View v) {
        if (switchPaymentMethodBtn == v) {
            if (presenter.isFixedMode()) return;

            // With a payment method, the sheet fades out with isSwitch true, so the decor keeps
            // the shadow color, and the list fades in only after that ends. If the sheet was
            // already hidden, the fade-out reports its end at once and the list still appears.
            // With no payment method, the user goes to bind a new bank card instead.
            if (presenter.getFirstPaymentMethod() != null) {
                startFadeOutAnimator(true, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mPaymentMethodListAnimationDelegate.startFadeInAnimator(null);
                    }
                });
            } else
                presenter.toBindNewBankCard();

        } else if (closeBtn == v)
            activity.onBackPressed();
    }

    @Override
    public void onPostKeyboardAnimation() {
        // This skip applies only before initialization; once the sheet is initialized, the shift
        // proceeds even while a fade is running.
        if (!paymentSheetInitialized && currentAnimator != null && currentAnimator.isStarted()) return;

        final float translationY = paymentAlertLayout.getTranslationY();
        int screenOffset = 0;

        final PayAuthTypeBizProxy payAuthType = presenter.getPayAuthType();
        // Moves the sheet by exactly one keyboard height toward its resting spot. With a 600 px
        // keyboard, a password sheet at 600 animates 600 to 0, and a non-password sheet at 0
        // animates 0 to 600.
        if (payAuthType == PayAuthTypeBizProxy.PAY_PASSWORD
                || payAuthType == PayAuthTypeBizProxy.FORCE_PAY_PASSWORD
                || payAuthType == PayAuthTypeBizProxy.NEED_KAPTCHA) {

            if (translationY > 0)
                screenOffset -= keyboardView.getMeasuredHeight();

        } else if (translationY <= 0)
            screenOffset += keyboardView.getMeasuredHeight();

        // The sheet is already at rest, so no animator is made and currentAnimator is left as it
        // was.
        if (screenOffset == 0) return;

        final Animator animator = ObjectAnimator.ofFloat(paymentAlertLayout, "translationY", translationY, translationY + screenOffset);
        animator.addListener(new FundsConfirmationOrderDetailAnimationListener(this, null));

        // Stored so that stopping a finishing activity can cancel this shift.
        currentAnimator = animator;
        currentAnimator.setDuration(200);
        currentAnimator.start();
    }

    @Override
    public void setFundsConfirmationPresenter(FundsConfirmationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void startFadeInAnimator(AnimatorListenerAdapter listener) {
        if (!paymentSheetInitialized) return;

        // Fades in only when the sheet is hidden. When it is already shown, the listener gets
        // onAnimationEnd with a null animation right away, so callers must accept a null argument.
        if (!isShowLayout())
            animateLayoutFade(true, true, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {
                    if (listener != null)
                        listener.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    if (listener != null)
                        listener.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animation) {
                    if (listener != null)
                        listener.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {
                    if (listener != null)
                        listener.onAnimationRepeat(animation);
                }
            });
        else if (listener != null)
            listener.onAnimationEnd(null);
    }

    @Override
    public void startFadeOutAnimator(boolean isSwitch, AnimatorListenerAdapter listener) {
        if (!paymentSheetInitialized) return;

        // Mirrors the fade-in but runs only when the sheet is shown; isSwitch decides whether the
        // shadow overlay stays or animates away.
        if (isShowLayout())
            animateLayoutFade(false, isSwitch, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {
                    if (listener != null)
                        listener.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    if (listener != null)
                        listener.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animation) {
                    if (listener != null)
                        listener.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {
                    if (listener != null)
                        listener.onAnimationRepeat(animation);
                }
            });
        else if (listener != null)
            listener.onAnimationEnd(null);
    }

    /**
     * Builds and starts one AnimatorSet that moves the sheet. When fading out without the overlay
     * flag, the set also animates the decor background color.
     */
    public final void animateLayoutFade(boolean shouldFadeIn, boolean shouldAnimateOverlay, @Nullable Animator.AnimatorListener listener) {
        if (!paymentSheetInitialized && currentAnimator != null && currentAnimator.isStarted())
            return;

        final AnimatorSet animatorSet = new AnimatorSet();
        // Keeps currentAnimator pointing at the set while it runs and clears it on end or cancel;
        // ending also strips all listeners from the set.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                currentAnimator = animation;
                if (listener != null)
                    listener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimator = null;
                animation.removeAllListeners();
                if (listener != null)
                    listener.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                currentAnimator = null;
                if (listener != null)
                    listener.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (listener != null)
                    listener.onAnimationRepeat(animation);
            }
        });

        final PayAuthTypeBizProxy payAuthType = presenter.getPayAuthType();

        final float paymentAlertLayoutTransY = paymentAlertLayout.getTranslationY();
        final int keyboardHeight = keyboardView.getMeasuredHeight();

        // A password-type fade-in rises from one full layout height to 0. Another fade-in goes
        // from the current position to the keyboard height. A fade-out sinks from the current
        // position to one layout height below rest.
        float[] valueArray;
        if (shouldFadeIn) {
            if (payAuthType == PayAuthTypeBizProxy.PAY_PASSWORD
                    || payAuthType == PayAuthTypeBizProxy.FORCE_PAY_PASSWORD
                    || payAuthType == PayAuthTypeBizProxy.NEED_KAPTCHA) {
                valueArray = new float[]{paymentAlertLayout.getMeasuredHeight(), 0};

            } else
                valueArray = new float[]{paymentAlertLayoutTransY, keyboardHeight};

        } else
            valueArray = new float[]{paymentAlertLayoutTransY, paymentAlertLayout.getMeasuredHeight()};

        final int shadowColor = mWbxInvisibleActivityDelegate.getShadowColor().getColor();
        // Fade-in goes from transparent to shadow; fade-out goes from shadow to transparent.
        final int[] colorArray = shouldFadeIn ? new int[]{Color.TRANSPARENT, shadowColor} : new int[]{shadowColor, Color.TRANSPARENT};

        // Jumps to the start value first, which matters when it differs from the current
        // translation, as in the password fade-in.
        paymentAlertLayout.setTranslationY(valueArray[0]);
        final Animator replaceyAnimator = ObjectAnimator.ofFloat(paymentAlertLayout, "translationY", valueArray);
        replaceyAnimator.setInterpolator(new LinearInterpolator());
        replaceyAnimator.setDuration(200);

        // With the overlay flag, the decor takes the shadow color at once and keeps it. Otherwise
        // it takes the end color, which for a fade-out is transparent before the color animation
        // plays.
        if (shouldAnimateOverlay)
            activity.getWindow().getDecorView().setBackgroundColor(shadowColor);
        else
            activity.getWindow().getDecorView().setBackgroundColor(colorArray[1]);

        // The shadow color is only animated when fading out without the overlay flag
        if (shouldFadeIn || shouldAnimateOverlay)
            animatorSet.play(replaceyAnimator);
        else
            animatorSet.playTogether(mWbxInvisibleActivityDelegate.getDecorViewBackgroundColorAnim(colorArray), replaceyAnimator);

        // Nothing starts on a finishing activity, so the wrapped listener then gets no callback at
        // all.
        if (!activity.isFinishing())
            animatorSet.start();
    }

    /**
     * Slides the sheet up over 250 ms from one layout height below to its resting spot. With a
     * 1000 px layout and a 600 px keyboard, a non-password type goes 1000 to 600 and a password
     * type goes 1000 to 0.
     */
    private void slideInPaymentSheet() {
        int screenOffset = 0;

        final PayAuthTypeBizProxy payAuthType = presenter.getPayAuthType();
        if (payAuthType == PayAuthTypeBizProxy.PAY_PASSWORD
                || payAuthType == PayAuthTypeBizProxy.FORCE_PAY_PASSWORD
                || payAuthType == PayAuthTypeBizProxy.NEED_KAPTCHA) {

            screenOffset = 0;

        } else
            screenOffset = keyboardView.getMeasuredHeight();

        final float[] valueArray = new float[]{paymentAlertLayout.getMeasuredHeight(), screenOffset};

        // Makes the layout visible as the slide begins.
        final FundsConfirmationOrderDetailShowLayoutListener showLayoutListener = new FundsConfirmationOrderDetailShowLayoutListener(this);

        final Animator replaceyAnimator = ObjectAnimator.ofFloat(paymentAlertLayout, "translationY", valueArray);
        replaceyAnimator.addListener(new FundsConfirmationOrderDetailAnimationListener(this, showLayoutListener));

        currentAnimator = replaceyAnimator;
        currentAnimator.setInterpolator(new LinearInterpolator());
        currentAnimator.setDuration(250);
        currentAnimator.start();
    }
}
