/*
 * Shows a small clickable popup at the right edge of an activity's window. The popup slides in,
 * then hides after five seconds, on tap, or when the activity finishes. The constructor builds the
 * view, stores it as a tag on the decor view, registers lifecycle callbacks, schedules the timeout
 * and posts the add-and-animate step. That tag is the shared state marking a popup as present: the
 * constructor returns early when one exists, and goneWindow clears it before removing the view.
 * startAnimation drives both slide-in and slide-out, while closeFloatingWindow and the lifecycle
 * callbacks choose between animating out and removing at once.
 */
package com.welmebex.plugins.customer_service_monitor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.staruct.ActivityLifecycleCallbacksAdapter;

import java.util.concurrent.TimeUnit;

public class CustomerServiceLaunchWindow {
    private final @NonNull Activity activity;
    /**
     * Most recent show or hide animation; startAnimation cancels it before starting a new one so
     * the two never run together, and onActivityStopped cancels it when the activity finishes.
     */
    private Animator animator;
    /**
     * Posted on the decor view to animate the popup out five seconds after construction;
     * onActivityStopped removes it so it cannot fire after a finishing activity stops.
     */
    private final Runnable goneDurationRunnable;

    public CustomerServiceLaunchWindow(@NonNull Activity activity, View.OnClickListener listener) {
        this.activity = activity;
        goneDurationRunnable = () -> {
            if (this.activity == null) return;
            closeFloatingWindow();
        };
        // A view already stored under this tag means a popup is showing on this activity, so this
        // instance adds nothing and schedules no timeout; its fields are still set, so
        // closeFloatingWindow on it acts on the existing popup.
        if (activity.getWindow().getDecorView().getTag(R.id.customer_service_monitor_id_popup_window) instanceof View) return;
        View rootView = LayoutInflater.from(activity).inflate(R.layout.customer_service_monitor_popup_layout, null);
        // activity 结束时释放资源
        activity.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksAdapter() {
            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                // When a finishing activity pauses, the slide-out starts; its end handler skips
                // goneWindow because the activity is finishing, leaving removal to
                // onActivityStopped.
                if (activity.isFinishing()) {
                    if (activity == CustomerServiceLaunchWindow.this.activity) {
                        startAnimation(rootView, false);
                    }
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                if (activity.isFinishing() && activity == CustomerServiceLaunchWindow.this.activity) {
                    // The pending timer and any running animation are stopped before removing the
                    // view directly, so neither acts on the window after it is gone.
                    activity.getWindow().getDecorView().removeCallbacks(goneDurationRunnable);
                    if (animator != null && animator.isStarted()) {
                        animator.cancel();
                    }
                    goneWindow();
                }
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                if (activity == CustomerServiceLaunchWindow.this.activity) {
                    // Unregistering here drops the application's reference to this callback once
                    // the tracked activity is destroyed; other activities' destruction is ignored.
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
        WindowManager windowManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
        // 点击弹框时回调并关闭弹框
        View clickLayout = rootView.findViewById(R.id.click_layout);
        // Tapping runs the caller's listener first, then removes the popup at once without the
        // slide-out; the five-second timer later finds no tag and does nothing.
        clickLayout.setOnClickListener(view -> {
            if (listener != null) listener.onClick(view);
            goneWindow();
        });
        // Sub-window type, not focusable so the activity keeps focus and key input, and
        // translucent so transparent parts of the popup show the activity beneath.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.LAST_SUB_WINDOW,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.END | Gravity.TOP;
        int height = (int) AndroidX.dp2px(50f);
        // 弹框在屏幕右侧垂直居中显示
        layoutParams.y = (int) (AndroidX.getDisplaySize(activity).getHeight() * 0.5 - height / 2);
        // The click area gets the same height used for y, so the centring matches the popup's real
        // size.
        rootView.findViewById(R.id.click_layout).setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
        activity.getWindow().getDecorView().setTag(R.id.customer_service_monitor_id_popup_window, rootView);
        activity.getWindow().getDecorView().postDelayed(goneDurationRunnable, TimeUnit.SECONDS.toMillis(5));
        // Adding and animating are posted so they run after the constructor returns, with the tag
        // and timeout already in place.
        activity.getWindow().getDecorView().post(() -> {
            windowManager.addView(rootView, layoutParams);
            // Measuring with UNSPECIFIED gives the natural width before any layout pass; shifting
            // right by that width starts the view just off-screen for the slide-in.
            rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            rootView.setTranslationX(rootView.getMeasuredWidth());
            startAnimation(rootView, true);
        });
    }

    /**
     * Clears the tag before removing, so the constructor guard and closeFloatingWindow stop seeing
     * a popup even if removal fails; removeView throws when the view is not attached, which is
     * caught and printed.
     */
    private void goneWindow() {
        if (activity == null) return;
        Object tag = activity.getWindow().getDecorView().getTag(R.id.customer_service_monitor_id_popup_window);
        activity.getWindow().getDecorView().setTag(R.id.customer_service_monitor_id_popup_window, null);
        if (tag instanceof View) {
            ((View) tag).setVisibility(View.INVISIBLE);
            WindowManager windowManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
            try {
                windowManager.removeView((View) tag);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Runs a 450 ms transition: showing moves translationX from the measured width to 0 and alpha
     * from 0 to 1, hiding reverses both, so a 300 px popup slides 300 to 0 on show.
     */
    private void startAnimation(View rootView, boolean show) {
        if (animator != null && animator.isStarted()) animator.cancel();
        float width = rootView.getMeasuredWidth();
        float[] values = new float[] {show ? width : 0, show ? 0 : width};
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(rootView, "translationX", values),
                ObjectAnimator.ofFloat(rootView, "alpha", show ? 0f : 1f, show ? 1f : 0f));
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // A hide ending while the activity is live removes the window; for a finishing
                // activity onActivityStopped does that instead.
                if (!show && !activity.isFinishing()) {
                    goneWindow();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (show) rootView.setVisibility(View.VISIBLE);
            }
        });
        animatorSet.setDuration(450);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animator = animatorSet;
        animatorSet.start();
    }

    /**
     * Called by the timeout and by outside code; acts only when a popup is registered on the decor
     * view, animating out while the activity is live.
     */
    public void closeFloatingWindow() {
        if (activity == null) return;
        if (!activity.isFinishing()) {
            Object tag = activity.getWindow().getDecorView().getTag(R.id.customer_service_monitor_id_popup_window);
            if (tag instanceof View) {
                startAnimation((View) tag, false);
            }
        } else {
            // activity 结束时直接移除，不做动画
            goneWindow();
        }
    }
}
