/*
 * Shows a transient banner in its own sub-window of an activity through WindowManager. show()
 * attaches the inflated layout, slides it in from above by its own height over 300 ms, and after
 * the given duration slides it back out, removes it from the window and notifies the close
 * callback. cancel() and the close button cut this short, and a newer banner shown in the same
 * activity dismisses the older one through a tag on the content view. The label, description, icon
 * and three action buttons are set through work posted to the view, and action buttons grow from
 * zero to a fixed height when made visible. rootView is the shared state: once the slide-out tears
 * it down it is null, every later call does nothing, and the instance cannot be shown again.
 */
package com.fenretix.utils.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenretix.utils.R;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.function.Blocker;

/**
 * Implements SnackbarX and receives lifecycle events for every activity in the application, but
 * reacts only to the one it was built for.
 */
final class SnackbarXImpl implements SnackbarX, Application.ActivityLifecycleCallbacks {

    /**
     * Full height of each action button in dp; converted to pixels with AndroidX.dp2px before use.
     */
    private static final int ACTION_HEIGHT = 40;

    private final Activity activity;
    /**
     * Milliseconds the banner stays in place after its slide-in ends, and again after each
     * repeated show() while visible.
     */
    private final long duration;
    /**
     * Set by setCloseCallback and notified when the slide-out removes the view; may stay null.
     */
    @Nullable
    private SnackbarCloseCallback callback;
    /**
     * Height animators for the confirm, cancel and help actions. Each is kept so that a second
     * show request is ignored while it runs and a hide request can cancel it.
     */
    @Nullable
    private ValueAnimator confirmAnimator;
    /**
     * Slide-out animator; while it is started, show() and cancel(int) return at once.
     */
    @Nullable
    private Animator fadeOutAnimator;
    /**
     * Slide-in animator. It is cancelled by cancelRunnable and when the finishing activity stops,
     * and startHeightExpansionAnimation reads it to pick its start delay.
     */
    @Nullable
    private Animator fadeInAnimator;
    @Nullable
    private ValueAnimator cancelAnimator;
    @Nullable
    private ValueAnimator helpAnimator;
    /**
     * Posted for duration ms after the slide-in ends; skipped if the activity is already
     * finishing.
     */
    private final Runnable startFadeOutAnimatorRunnable = new Runnable() {
        @Override
        public void run() {
            if (!activity.isFinishing()) {
                startFadeOutAnimator();
            }
        }
    };
    /**
     * Posted by cancel(int). A slide-in that is still running is cancelled first, so two
     * translationY animators don't drive the view at the same time.
     */
    private final Runnable cancelRunnable = new Runnable() {
        @Override
        public void run() {
            if (activity == null) {
                return;
            }
            if (activity.isFinishing()) {
                return;
            }
            if (rootView == null) {
                return;
            }
            if (fadeInAnimator != null && fadeInAnimator.isStarted()) {
                fadeInAnimator.cancel();
            }
            startFadeOutAnimator();
        }
    };
    /**
     * Null only after the slide-out has removed the view from the window; each method checks it
     * and does nothing once it is null.
     */
    @Nullable
    private View rootView;
    private final WindowManager windowManager;
    /**
     * Window placement built once here and passed to addView on the first show().
     */
    private final WindowManager.LayoutParams params;

    /**
     * gravity and y position the window, and duration is in milliseconds. The view is inflated
     * without a parent and starts invisible, so the first show() takes the slide-in path.
     */
    public SnackbarXImpl(Activity activity, int gravity, int y, long duration) {
        this.duration = duration;
        // Registered on the Application, which reports every activity; each callback compares
        // against this.activity before acting.
        activity.getApplication().registerActivityLifecycleCallbacks(this);
        this.activity = activity;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        rootView = LayoutInflater.from(activity).inflate(R.layout.ehk_top_popup_custom_layout, null);

        rootView.setVisibility(View.INVISIBLE);

        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT
                , WindowManager.LayoutParams.WRAP_CONTENT
                // 设置 type 子窗口类型
                , WindowManager.LayoutParams.LAST_SUB_WINDOW
                // 不能抢占聚焦点
                , WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                , PixelFormat.TRANSPARENT);

        params.gravity = gravity;
        params.y = y;

        // The close button runs the same immediate dismissal as cancel().
        rootView.findViewById(R.id.close_window_view).setOnClickListener(view -> {
            cancel();
        });

    }

    /**
     * Changes only the height in the view's existing layout params, so the view must already have
     * them, as views inflated from the layout do.
     */
    private void setHeight(View view, int size) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = size;
        view.setLayoutParams(params);
    }

    /**
     * Slides the view from one measured height above its place down to 0 over 300 ms, then runs
     * next. With a measured height of 100 px, translationY goes from -100 to 0; an unmeasured view
     * has height 0 and does not move.
     */
    private void startFadeInAnimator(Blocker next) {
        View view = rootView;
        if (view == null) {
            return;
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", -view.getMeasuredHeight(), 0);
        fadeInAnimator = animator;
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Also reached on cancel, since a cancelled animator reports its end as well.
                next.block();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // The view becomes visible only as the slide starts, so it first appears above its
                // resting place.
                rootView.setVisibility(View.VISIBLE);
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    /**
     * Reverse of the slide-in: moves the view up by its measured height over 300 ms, then removes
     * the window. Once the view is gone, a later call finds rootView null and returns.
     */
    private void startFadeOutAnimator() {
        View view = rootView;
        if (view == null) {
            return;
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0, -view.getMeasuredHeight());
        fadeOutAnimator = animator;
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            // A cancel is followed by an end notification, so both handlers can run; the first
            // clears rootView and the second returns at the null check.
            @Override
            public void onAnimationCancel(Animator animation) {
                if (activity == null) {
                    return;
                }
                if (activity.isFinishing()) {
                    return;
                }
                if (rootView == null) {
                    return;
                }
                rootView.setVisibility(View.INVISIBLE);
                // Removing the view and clearing rootView makes every later show() and setter on
                // this instance do nothing.
                windowManager.removeView(rootView);
                rootView = null;
                ObjectX.safeRun(callback, SnackbarCloseCallback::onSnackbarWindowClose);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (activity == null) {
                    return;
                }
                if (activity.isFinishing()) {
                    return;
                }
                if (rootView == null) {
                    return;
                }
                rootView.setVisibility(View.INVISIBLE);
                windowManager.removeView(rootView);
                rootView = null;
                ObjectX.safeRun(callback, SnackbarCloseCallback::onSnackbarWindowClose);
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    /**
     * Builds, without starting, an animator that grows view from 0 to viewHeight pixels; callers
     * start it and keep it in their own field.
     */
    private ValueAnimator startHeightExpansionAnimation(View view, int viewHeight) {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        // Height drops to 0 right away, before any start delay, so the action stays hidden until
        // growth begins.
        setHeight(view, 0);
        animator.addUpdateListener(animation -> {
            // Height follows the fraction linearly: with viewHeight 80 and fraction 0.5 this gives
            // 40; the int cast truncates, so 0.99 gives 79.
            int r = (int) ((float) (animation.getAnimatedValue()) * viewHeight);
            setHeight(view, r);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                {
                    // Listeners are dropped after one run, so each expansion needs a fresh
                    // animator from this method.
                    animation.removeAllListeners();
                    if (animation instanceof ValueAnimator) {
                        ((ValueAnimator) animation).removeAllUpdateListeners();
                    }
                }
                if (activity == null) {
                    return;
                }
                if (activity.isFinishing()) {
                    return;
                }
                // Sets the exact target height, which the truncating updates may have stopped
                // short of.
                setHeight(view, viewHeight);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // On cancel the listeners are dropped without setting a final height; the hide
                // branches that cancel it set the height to 0 themselves.
                animation.removeAllListeners();
                if (animation instanceof ValueAnimator) {
                    ((ValueAnimator) animation).removeAllUpdateListeners();
                }
            }
        });
        // fadeInAnimator is null until show() has run. Growth waits 150 ms while the
        // slide-in is still running.
        animator.setStartDelay(fadeInAnimator != null && fadeInAnimator.isRunning() ? 150 : 0);
        animator.setDuration(200);
        return animator;
    }

    @Override
    public void cancel() {
        cancel(0);
    }

    public View getView() {
        // Null once the banner has closed.
        return rootView;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (this.activity == activity) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        if (this.activity != activity) {
            return;
        }
        if (activity.isFinishing() && rootView != null) {
            rootView.removeCallbacks(startFadeOutAnimatorRunnable);
            rootView.removeCallbacks(cancelRunnable);
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        if (this.activity != activity) {
            return;
        }
        if (activity.isFinishing()) {
            this.activity.getApplication().unregisterActivityLifecycleCallbacks(this);

            if (fadeInAnimator != null && fadeInAnimator.isStarted()) {
                fadeInAnimator.cancel();
            }

            if (fadeOutAnimator != null && fadeOutAnimator.isStarted()) {
                fadeOutAnimator.cancel();
            }

            if (cancelAnimator != null && cancelAnimator.isStarted()) {
                cancelAnimator.cancel();
            }

            if (confirmAnimator != null && confirmAnimator.isStarted()) {
                confirmAnimator.cancel();
            }

            if (helpAnimator != null && helpAnimator.isStarted()) {
                helpAnimator.cancel();
            }

        }
    }

    /**
     * Shared by the three set*Action methods; the work is posted to the view. textRes may be a
     * string resource id (Integer) or a CharSequence, and any other type leaves the text
     * unchanged. A textColor of 0 keeps the current color, so fully transparent black can't be set
     * here.
     */
    private void setAction(int viewId, Object textRes, @ColorInt int textColor, View.OnClickListener listener) {
        View view = rootView;
        if (view == null) {
            return;
        }
        view.post(() -> {
            Button actionView = view.findViewById(viewId);
            if (textRes instanceof Integer) {
                actionView.setText((Integer) textRes);
            } else if (textRes instanceof CharSequence) {
                actionView.setText((CharSequence) textRes);
            }
            if (textColor != 0) {
                actionView.setTextColor(textColor);
            }
            // Replaces any listener set earlier for this button.
            actionView.setOnClickListener(listener);
        });
    }

    @Override
    public void setCancelAction(Object textRes, @ColorInt int textColor, View.OnClickListener listener) {
        setAction(R.id.cancel_view, textRes, textColor, listener);
    }

    @Override
    public void setCancelActionText(Object textRes) {
        View view = rootView;
        if (view == null) {
            return;
        }
        view.post(() -> {
            Button cancelView = view.findViewById(R.id.cancel_view);
            if (textRes instanceof Integer) {
                cancelView.setText((Integer) textRes);
            } else if (textRes instanceof CharSequence) {
                cancelView.setText((CharSequence) textRes);
            }
        });
    }

    @Override
    public void setCancelActionsVisible(boolean visible) {
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        View view = rootView;
        if (view == null) {
            return;
        }
        view.post(() -> {
            View confirmView = view.findViewById(R.id.confirm_view);
            View cancelView = view.findViewById(R.id.cancel_view);
            if (visible) {
                int height = (int) AndroidX.dp2px(activity, ACTION_HEIGHT);
                int contentHeight = confirmView.getMeasuredHeight();
                if (contentHeight >= height) {
                    setHeight(cancelView, height);
                    return;
                }

                // A growth already started is not restarted.
                if (cancelAnimator != null && cancelAnimator.isStarted()) {
                    return;
                }

                cancelAnimator = startHeightExpansionAnimation(cancelView, height);
                cancelAnimator.start();
            } else {
                if (cancelAnimator != null && cancelAnimator.isStarted()) {
                    cancelAnimator.cancel();
                }
                setHeight(cancelView, 0);
            }
        });
    }

    @Override
    public void setCloseButtonVisible(boolean visible) {
        View view = rootView;
        if (view == null) {
            return;
        }
        view.post(() -> {
            view.findViewById(R.id.close_window_view).setVisibility(visible ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void setCloseCallback(SnackbarCloseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setConfirmAction(Object textRes, @ColorInt int textColor, View.OnClickListener listener) {
        setAction(R.id.confirm_view, textRes, textColor, listener);
    }

    @Override
    public void setConfirmActionText(Object textRes) {
        View view = rootView;
        if (view == null) {
            return;
        }
        view.post(() -> {
            Button confirmView = view.findViewById(R.id.confirm_view);
            if (textRes instanceof Integer) {
                confirmView.setText((Integer) textRes);
            } else if (textRes instanceof CharSequence) {
                confirmView.setText((CharSequence) textRes);
            }
        });
    }

    @Override
    public void setConfirmActionVisible(boolean visible) {
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        View view = rootView;
        if (view == null) {
            return;
        }
        view.post(() -> {
            View confirmView = view.findViewById(R.id.confirm_view);
            View cancelView = view.findViewById(R.id.cancel_view);

            if (visible) {

                int height = (int) AndroidX.dp2px(activity, ACTION_HEIGHT);
                int contentHeight = cancelView.getMeasuredHeight();
                if (contentHeight >= height) {
                    setHeight(confirmView, height);
                    return;
                }

                if (confirmAnimator != null && confirmAnimator.isStarted()) {
                    return;
                }

                confirmAnimator = startHeightExpansionAnimation(confirmView, height);
                confirmAnimator.start();
            } else {
                if (confirmAnimator != null && confirmAnimator.isStarted()) {
                    confirmAnimator.cancel();
                }
                setHeight(confirmView, 0);
            }
        });
    }

    @Override
    public void setHelpAction(Object textRes, @ColorInt int textColor, View.OnClickListener listener) {
        setAction(R.id.help_view, textRes, textColor, listener);
    }

    @Override
    public void setHelpActionVisible(boolean visible) {
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        View view = rootView;
        if (view == null) {
            return;
        }
        view.post(() -> {
            View helpView = view.findViewById(R.id.help_view);
            if (visible) {
                // Grows like the cancel and confirm actions; a running or finished expansion is
                // left as it is.
                int height = (int) AndroidX.dp2px(activity, ACTION_HEIGHT);
                if (helpView.getLayoutParams().height == height || (helpAnimator != null && helpAnimator.isStarted())) {
                    return;
                }
                helpAnimator = startHeightExpansionAnimation(helpView, height);
                helpAnimator.start();
            } else {
                if (helpAnimator != null && helpAnimator.isStarted()) {
                    helpAnimator.cancel();
                }
                setHeight(helpView, 0);
            }
        });
    }

    /**
     * Integer is read as a string resource id and CharSequence as text; other types are ignored.
     */
    @Override
    public void setDescriptionText(Object textRes) {
        View view = rootView;
        if (view == null) {
            return;
        }
        view.post(() -> {
            TextView contentView = view.findViewById(R.id.description_view);
            if (textRes instanceof Integer) {
                contentView.setText((Integer) textRes);
            } else if (textRes instanceof CharSequence) {
                contentView.setText((CharSequence) textRes);
            }
        });
    }

    @Override
    public void setIconImage(Object image) {
        View view = rootView;
        if (view == null) {
            return;
        }
        view.post(() -> {
            ImageView imageView = view.findViewById(R.id.icon_view);
            if (image instanceof Integer) {
                imageView.setImageResource((Integer) image);
            } else if (image instanceof Bitmap) {
                imageView.setImageBitmap((Bitmap) image);
            } else if (image instanceof Drawable) {
                imageView.setImageDrawable((Drawable) image);
            } else if (image instanceof Uri) {
                imageView.setImageURI((Uri) image);
            }
        });
    }

    @Override
    public void setLabelText(Object textRes) {
        View view = rootView;
        if (view == null) {
            return;
        }
        view.post(() -> {
            TextView titleView = view.findViewById(R.id.label_view);
            if (textRes instanceof Integer) {
                titleView.setText((Integer) textRes);
            } else if (textRes instanceof CharSequence) {
                titleView.setText((CharSequence) textRes);
            }
        });
    }

    @Override
    public void show() {
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        if (rootView == null) {
            return;
        }
        if (fadeOutAnimator != null && fadeOutAnimator.isStarted()) {
            return;
        }
        // The content view's tag holds the banner currently shown in this activity; a different
        // one found there is dismissed after 300 ms before this one takes the tag.
        View decorView = activity.findViewById(android.R.id.content);
        Object tag = decorView.getTag(R.id.ehk_utils_tag_activity_snackbar_obj);
        if (tag instanceof SnackbarXImpl && tag != this) {
            ((SnackbarXImpl) tag).cancel(300);
        }
        decorView.setTag(R.id.ehk_utils_tag_activity_snackbar_obj, this);

        // A view with no parent has not been added to the window yet, so it is
        // added only on the first show().
        if (rootView.getParent() == null) {
            windowManager.addView(rootView, params);
        }
        if (!ViewX.isVisible(rootView)) {
            // The slide-out timer starts only when the slide-in ends, so the banner rests fully in
            // place for duration ms.
            rootView.post(() -> {
                startFadeInAnimator(() -> {
                    if (activity.isFinishing()) {
                        return;
                    }
                    if (rootView == null) {
                        return;
                    }
                    rootView.postDelayed(startFadeOutAnimatorRunnable, duration);
                });
            });
        } else {
            // Already showing: the pending slide-out is removed and posted again. With duration
            // 3000, a second show() 2 s in keeps the banner up until 5 s after the first.
            rootView.removeCallbacks(startFadeOutAnimatorRunnable);
            if (!activity.isFinishing()) {
                if (rootView == null) {
                    return;
                }
                rootView.postDelayed(startFadeOutAnimatorRunnable, duration);
            }
        }
    }

    /**
     * Schedules cancelRunnable after delay ms. Any pending request is removed first, so only the
     * latest one applies: cancel(300) followed by cancel(0) dismisses at once. Ignored while the
     * slide-out runs or after the view is gone.
     */
    private void cancel(int delay) {
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        if (rootView == null) {
            return;
        }
        if (fadeOutAnimator != null && fadeOutAnimator.isStarted()) {
            return;
        }
        rootView.removeCallbacks(cancelRunnable);
        rootView.postDelayed(cancelRunnable, delay);
    }
}
