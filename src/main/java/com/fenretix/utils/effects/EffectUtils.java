package com.fenretix.utils.effects;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Small view effects that tell the user something went wrong.
 */
public final class EffectUtils {

    private EffectUtils() {
    }

    /**
     * Shakes the view sideways once, after startDelay, over duration milliseconds.
     */
    public static void startBorderErrorTip(View view, long startDelay, long duration) {
        if (view == null) return;
        float d = 8 * view.getResources().getDisplayMetrics().density;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0, -d, d, -d, d, 0);
        animator.setStartDelay(startDelay);
        animator.setDuration(duration);
        animator.start();
    }
}
