/*
 * Slides the payment method list in from the right edge and back out by animating its translationX
 * between the screen width and zero. The list counts as shown only when that offset is exactly
 * zero. While it is shown, both back presses and the close button slide it out, after which the
 * order-detail delegate fades its own panel back in. The animator field tracks one running
 * animation: it is set when the animation starts, cleared when it ends, and cancelled on destroy.
 */
package com.fenretix.sdk.wepay.features.funds;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.platform.app.delegate.InjectDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxActivityLifecycleDelegateAdapter;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.function.Supplier;
import com.fenretix.utils.staruct.Size;

/**
 * 支付方式列表动画实现
 */
public class FundsConfirmationPaymentMethodListAnimationDelegateImpl extends WbxActivityLifecycleDelegateAdapter
        implements FundsConfirmationPaymentMethodListAnimationDelegate, ViewX.OnClickRestrictedListener {
    /**
     * Owns the order detail panel; the back-press path hands control to it once the list has left
     * the screen.
     */
    @InjectDelegate(FundsConfirmationOrderDetailAnimationDelegateImpl.class)
    private FundsConfirmationOrderDetailAnimationDelegate mOrderDetailAnimationDelegate;

    public Activity activity;

    public FundsConfirmationPresenter presenter;

    public LinearLayoutCompat paymentCardListLayout;
    public ImageButton closeButton;

    public Animator animator;

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {

        this.activity = activity;
    }

    @Override
    public void onActivityInitView(@NonNull Activity activity) {

        paymentCardListLayout = activity.findViewById(R.id.paymentCardListLayout);
        closeButton = activity.findViewById(R.id.closePaymentCardListLayoutBtn);
    }

    @Override
    public void onActivityInitViewData(@NonNull Activity activity, @Nullable Bundle bundle) {

        // Starting invisible and one screen width to the right keeps isShowLayout false until a
        // slide-in finishes.
        ViewX.invisible(paymentCardListLayout);
        final Size screenSize = AndroidX.getScreenSize();
        paymentCardListLayout.setTranslationX(screenSize.getWidth());
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

        // The close listener is attached only while resumed and is removed again in
        // onActivityPaused.
        ViewX.setOnClickRestrictedListener(this, closeButton);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        ViewX.setOnClickRestrictedListener(null, closeButton);
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        ObjectX.safeRun(animator, Animator::cancel);
    }

    @Override
    public boolean isShowLayout() {
        // This is an exact comparison, so the list counts as hidden during a slide and before the
        // first slide-in.
        return paymentCardListLayout.getTranslationX() == 0.0f;
    }

    @Override
    public boolean handleActivityBackPressed(@NonNull Activity activity, Supplier<Boolean> defSupplier) {
        if (isShowLayout()) {
            // 已经显示了 则隐藏他 并阻断
            startFadeOutAnimator(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // 显示订单详情
                    mOrderDetailAnimationDelegate.startFadeInAnimator(null);
                }
            });
            return true;
        }
        // While the list is hidden or still sliding, the back press falls through to default
        // handling.
        return super.handleActivityBackPressed(activity, defSupplier);
    }

    @Override
    public void startFadeInAnimator(AnimatorListenerAdapter listener) {
        // When the list is already in place, no animation runs and onAnimationEnd is called at
        // once with a null animator, so listeners must accept null.
        if (!isShowLayout()) {
            animateLayout(true, listener);
        } else if (listener != null) {
            listener.onAnimationEnd(null);
        }
    }

    @Override
    public void startFadeOutAnimator(AnimatorListenerAdapter listener) {
        if (isShowLayout()) {
            animateLayout(false, listener);
        } else if (listener != null) {
            listener.onAnimationEnd(null);
        }
    }

    @Override
    public void onClickRestricted(View v) {
        if (closeButton == v) {
            // Closing goes through the activity's back handling, so it shares the slide-out and
            // order-detail fade-in of handleActivityBackPressed.
            activity.onBackPressed();
        }
    }

    /**
     * slideIn true slides in, from screen width to 0; false slides out. For example, a 1080
     * px screen gives 1080 to 0 over 150 ms.
     */
    public final void animateLayout(boolean slideIn, final AnimatorListenerAdapter listener) {
        // A request made while an animation runs is dropped, and its listener is never called. The
        // field is set only in onAnimationStart, so it tracks only a started animator.
        if (this.animator != null && this.animator.isStarted()) {
            return;
        }
        final Size screenSize = AndroidX.getScreenSize();
        final float[] values = slideIn ?
                new float[]{screenSize.getWidth(), 0.0f}
                : new float[]{0.0f, screenSize.getWidth()};
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(paymentCardListLayout, "translationX", values);
        animator1.setDuration(150L);
        animator1.setInterpolator(new AccelerateDecelerateInterpolator());
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // Android's cancel also delivers onAnimationEnd afterwards. The cancel in
                // onActivityDestroyed therefore forwards both callbacks and clears the field.
                if (listener != null) {
                    listener.onAnimationCancel(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the listeners and the field after the end lets the next animateLayout
                // call run.
                animation.removeAllListeners();
                FundsConfirmationPaymentMethodListAnimationDelegateImpl.this.animator = null;
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationPause(Animator animation) {
                if (listener != null) {
                    listener.onAnimationPause(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }

            @Override
            public void onAnimationResume(Animator animation) {
                if (listener != null) {
                    listener.onAnimationResume(animation);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                FundsConfirmationPaymentMethodListAnimationDelegateImpl.this.animator = animation;
                // Visibility is set when the animation starts, so the list that began invisible
                // appears on its first slide-in. A slide-out leaves it visible but off screen.
                ViewX.visible(paymentCardListLayout);
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }
        });
        animator1.start();
    }

    @Override
    public void setFundsConfirmationPresenter(FundsConfirmationPresenter presenter) {
        this.presenter = presenter;
    }
}
