/*
 * Slides a container view up and down by animating its translationY between its measured height
 * (hidden) and zero (shown), then runs an optional Blocker when the slide ends. The Activity
 * lifecycle callbacks capture the activity, whose runOnUiThread starts each animation, and cancel
 * a running animation once that activity is stopping while finishing. The status field records the
 * last requested direction, so a repeated request in the same direction is dropped while that
 * slide is pending. attachContainer and onActivityCreated must both run before any show, hide or
 * state query, because container and activity are used without null checks.
 */
package com.fenretix.sdk.wepay.features.sensetime;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenretix.sdk.wepay.platform.app.delegate.InjectDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxActivityLifecycleDelegateAdapter;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegateImpl;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Blocker;

public class WbxFaceAuthResultAnimationDelegateImpl extends WbxActivityLifecycleDelegateAdapter implements WbxFaceAuthResultAnimationDelegate {

    public enum BottomSheetStatus {
        SHOWING, HIDING
    }

    @InjectDelegate(WbxBundleActivityDelegateImpl.class)
    private WbxBundleActivityDelegate mWbxBundle;

    @InjectDelegate(WbxFailureHandlerActivityDelegateImpl.class)
    private WbxFailureHandlerActivityDelegate mWbxFailureHandler;

    public View container;
    public Activity activity;
    /**
     * Holds the last requested direction; it is null before the first request and is not reset by
     * this class when an animation ends.
     */
    public BottomSheetStatus status;
    public Animator animator;

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        this.activity = activity;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

        super.onActivityStopped(activity);
        // The animator is cancelled only when the activity is finishing; an ordinary stop leaves
        // it running.
        if (activity.isFinishing()) {
            if (animator != null && animator.isStarted()) {
                animator.cancel();
                animator.removeAllListeners();
            }
        }
    }

    @Override
    public void attachContainer(@NonNull View container) {
        this.container = container;
    }

    @Override
    public void hideFaceVerifyBottomSheet(@Nullable Blocker afterHidden) {
        if (isHideBottomSheet()) {
            ObjectX.safeRun(afterHidden, Blocker::block);
            return;
        } else if (status == BottomSheetStatus.HIDING) {
            return;
        }
        status = BottomSheetStatus.HIDING;

        // Stops any running slide, so the new one starts from the sheet's current offset.
        if (animator != null && animator.isStarted()) {
            animator.cancel();
            animator.removeAllListeners();
        }

        activity.runOnUiThread(() -> runHideAnimation(afterHidden));
    }

    @Override
    public boolean isHideBottomSheet() {
        // Example: with a measured height of 600, a translationY of 600 counts as hidden. Before
        // measurement the height is 0, so a translationY of 0 counts as both hidden and shown.
        return container.getTranslationY() >= container.getMeasuredHeight();
    }

    @Override
    public boolean isShowBottomSheet() {
        return container.getTranslationY() <= 0F;
    }

    @Override
    public void showFaceVerifyBottomSheet(@Nullable Blocker afterShowed) {
        // Unlike hiding, an already shown sheet returns without running afterShowed.
        if (isShowBottomSheet()) {
            return;
        } else if (status == BottomSheetStatus.SHOWING) { /* 防抖 */
            return;
        }
        status = BottomSheetStatus.SHOWING;

        if (animator != null && animator.isStarted()) {
            animator.cancel();
            animator.removeAllListeners();
        }

        activity.runOnUiThread(() -> runShowAnimation(afterShowed));
    }

    private void runHideAnimation(@Nullable Blocker afterHidden) {
        // The slide always lasts 200 ms from the current offset, so reversing from 300 to 600 on a
        // 600-high sheet still takes the full duration.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(container, "translationY", container.getTranslationY(), container.getMeasuredHeight());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                ObjectX.safeRun(afterHidden, Blocker::block);
            }
        });
        animator.setDuration(200);
        this.animator = animator;
        animator.start();
    }

    private void runShowAnimation(@Nullable Blocker afterShowed) {
        final ObjectAnimator animator = ObjectAnimator.ofFloat(container, "translationY", container.getTranslationY(), 0F);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                ObjectX.safeRun(afterShowed, Blocker::block);
            }
        });
        animator.setDuration(200);
        this.animator = animator;
        animator.start();
    }
}
