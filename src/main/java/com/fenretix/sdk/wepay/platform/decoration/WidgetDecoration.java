package com.fenretix.sdk.wepay.platform.decoration;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

/**
 * Background and text colours of one kind of widget (button, title bar).
 */
public interface WidgetDecoration {
    Drawable getBackground();

    ColorStateList getTextColor();

    WidgetCate getWidgetCate();
}
