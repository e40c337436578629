package com.fenretix.sdk.wepay.platform.decoration.impl;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.fenretix.sdk.wepay.platform.decoration.WidgetCate;
import com.fenretix.sdk.wepay.platform.decoration.WidgetDecoration;

/**
 * Forwards to a decoration, handing out a copy of its background so that a caller may change the
 * drawable without touching the shared one.
 */
public class WidgetDecorationDelegate implements WidgetDecoration {
    private final WidgetDecoration mWidgetDecoration;

    public WidgetDecorationDelegate(WidgetDecoration widgetDecoration) {
        this.mWidgetDecoration = widgetDecoration;
    }

    @Override
    public Drawable getBackground() {
        Drawable background = mWidgetDecoration == null ? null : mWidgetDecoration.getBackground();
        if (background == null) {
            return null;
        }
        Drawable.ConstantState constantState = background.getConstantState();
        return constantState == null ? background.mutate() : constantState.newDrawable().mutate();
    }

    @Override
    public ColorStateList getTextColor() {
        return mWidgetDecoration == null ? null : mWidgetDecoration.getTextColor();
    }

    @Override
    public WidgetCate getWidgetCate() {
        return mWidgetDecoration == null ? null : mWidgetDecoration.getWidgetCate();
    }
}
