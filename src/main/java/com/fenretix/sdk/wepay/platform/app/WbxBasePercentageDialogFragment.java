/*
 * Dialog fragment base that sizes its window to fractions of the screen and places it by a
 * gravity, defaulting to 90% width, 61.8% height and centered.
 */
package com.fenretix.sdk.wepay.platform.app;

import android.util.DisplayMetrics;
import android.view.Gravity;

import androidx.annotation.FloatRange;

public abstract class WbxBasePercentageDialogFragment extends WbxBaseDialogFragment {

    private final float widthP;
    private final float heightP;
    private final int gravity;

    public WbxBasePercentageDialogFragment() {
        // Defaults: 0.9 of screen width, 0.618 of height, centered.
        this(.9f, .618f, Gravity.CENTER);
    }

    public WbxBasePercentageDialogFragment(@FloatRange(from = 0, to = 1) float widthP, @FloatRange(from = 0, to = 1) float heightP) {
        this(widthP, heightP, Gravity.CENTER);
    }

    public WbxBasePercentageDialogFragment(int gravity) {
        this(.9f, .618f, gravity);
    }

    public WbxBasePercentageDialogFragment(@FloatRange(from = 0, to = 1) float widthP, @FloatRange(from = 0, to = 1) float heightP, int gravity) {
        this.widthP = widthP;
        this.heightP = heightP;
        this.gravity = gravity;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Runs in onStart after super, when the dialog window exists; e.g. a 1080x1920 screen with
        // the defaults gives 972x1186, since 1920*0.618=1186.56 is truncated by the int cast.
        getDialog().getWindow().setLayout((int) (metrics.widthPixels * widthP), (int) (metrics.heightPixels * heightP));
        getDialog().getWindow().setGravity(gravity);
    }
}
