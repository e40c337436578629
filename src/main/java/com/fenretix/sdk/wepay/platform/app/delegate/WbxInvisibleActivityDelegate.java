/*
 * Contract for a delegate that keeps a shadow color set before creation and builds animators for
 * the decor view's background color.
 */
package com.fenretix.sdk.wepay.platform.app.delegate;

import android.animation.ObjectAnimator;

import com.fenretix.sdk.wepay.utils.ShadowColor;

public interface WbxInvisibleActivityDelegate {

    void setShadowColorBeginCreated(ShadowColor shadowColor);

    ShadowColor getShadowColor();

    ObjectAnimator getDecorViewBackgroundColorAnim(int[] argbEvaluate);
}
