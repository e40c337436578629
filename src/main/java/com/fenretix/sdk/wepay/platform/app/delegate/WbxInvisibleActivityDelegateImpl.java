/*
 * Gives an activity a window that extends under the status bar, whose decor view fades from
 * transparent to the chosen shadow color after creation and turns transparent again on exit.
 * onActivityCreated binds the activity, which getDecorViewBackgroundColorAnim needs, and then
 * starts the fade; onActivityDestroyed cancels the fade and unbinds the activity.
 */
package com.fenretix.sdk.wepay.platform.app.delegate;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenretix.sdk.wepay.utils.ShadowColor;
import com.google.android.material.animation.ArgbEvaluatorCompat;

public class WbxInvisibleActivityDelegateImpl
        extends WbxActivityLifecycleDelegateAdapter
        implements WbxInvisibleActivityDelegate {

    private Activity mActivity;

    private ObjectAnimator argbAnimator;

    /**
     * Defaults to P50; setShadowColorBeginCreated must run before onActivityCreated, because the
     * color is read only there.
     */
    private ShadowColor mShadowColor = ShadowColor.P50;

    @Override
    public ObjectAnimator getDecorViewBackgroundColorAnim(int[] argbEvaluate) {
        // ofInt drives View.setBackgroundColor through the backgroundColor property; it needs
        // mActivity bound, so call it only between creation and destruction.
        ObjectAnimator colorAnim = ObjectAnimator.ofInt(mActivity.getWindow().getDecorView(), "backgroundColor",
                argbEvaluate);
        int duration = mActivity.getResources().getInteger(android.R.integer.config_shortAnimTime);
        colorAnim.setDuration(duration);
        // ArgbEvaluatorCompat blends each color channel separately, whereas plain int
        // interpolation between 0x0 and an ARGB value would pass through unrelated colors.
        colorAnim.setEvaluator(ArgbEvaluatorCompat.getInstance());
        return colorAnim;
    }

    @Override
    public ShadowColor getShadowColor() {
        return mShadowColor;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        this.mActivity = activity;
        Window window = activity.getWindow();
        //侵入状态栏
        onInvasionStatusBar(window);
        //背景色渐变
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        // 0x0 is fully transparent, so the fade starts from the background that was just set.
        argbAnimator = getDecorViewBackgroundColorAnim(new int[]{0x0, getShadowColor().getColor()});

        int duration = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);
        // The start delay equals the short animation time, so the fade waits one short-animation
        // period and then runs for one more.
        argbAnimator.setStartDelay(duration);
        argbAnimator.start();
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (argbAnimator != null) {
            argbAnimator.cancel();
            argbAnimator = null;
        }
        this.mActivity = null;
    }

    @Override
    public void onActivityOverridePendingTransition(@NonNull Activity activity, int start, int end) {
        // Only a non-zero end value clears the shadow; with 0 the current background color stays.
        if (end != 0) {
            //reset to transparent
            activity.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onActivityFinish(@NonNull Activity activity) {
        activity.runOnUiThread(() -> activity.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT));
    }

    @Override
    public void setShadowColorBeginCreated(ShadowColor mShadowColor) {
        this.mShadowColor = mShadowColor;
    }

    private void onInvasionStatusBar(Window window) {
        // Existing visibility flags are kept by OR-ing in the layout flags that let content extend
        // under the status bar.
        int option = window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        window.getDecorView().setSystemUiVisibility(option);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the transparent setStatusBarColor below
        // to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
