/*
 * Describes how a widget of a given WidgetCate is drawn, as a background drawable and a text
 * colour list built from colour strings held by the instance. Each constructor resolves its inputs
 * once, putting the cate's own value in place of a missing drawable or a rejected colour string,
 * so the getters only read the stored fields. getBackground returns a supplied drawable if there
 * is one and otherwise builds a filled rectangle from the background colour.
 */
package com.fenretix.sdk.wepay.platform.decoration.impl;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.platform.decoration.WidgetCate;
import com.fenretix.sdk.wepay.platform.decoration.WidgetDecoration;
import com.fenretix.utils.extentions.AndroidX;

public final class WidgetDecorationImpl implements WidgetDecoration {

    private final String backgroundColor;
    private final String textColor;

    private final WidgetCate cate;
    private final Drawable backgroundDrawable;

    public WidgetDecorationImpl(WidgetCate cate) {
        this(cate, cate.getDrawable(), cate.getTextColor());
    }

    /**
     * In this constructor the background colour always comes from the cate, even when a drawable
     * is passed; getBackground uses it only if the drawable is still null after the fallback to
     * cate.getDrawable().
     */
    public WidgetDecorationImpl(WidgetCate cate, Drawable drawable, String textColor) {
        this.cate = cate;
        if (drawable == null) {
            drawable = cate.getDrawable();
        }
        this.backgroundDrawable = drawable;
        this.backgroundColor = cate.getBackgroundColor();
        if (!isColorStr(textColor)) {
            textColor = cate.getTextColor();
        }
        this.textColor = textColor;
    }

    /**
     * No drawable is kept, so the background is built from the colour. Each colour string falls
     * back to the cate's value when isColorStr rejects it.
     */
    public WidgetDecorationImpl(WidgetCate cate, String backgroundColor, String textColor) {
        this.cate = cate;
        this.backgroundDrawable = null;
        if (!isColorStr(backgroundColor)) {
            backgroundColor = cate.getBackgroundColor();
        }
        this.backgroundColor = backgroundColor;
        if (!isColorStr(textColor)) {
            textColor = cate.getTextColor();
        }
        this.textColor = textColor;
    }

    @Override
    public Drawable getBackground() {
        Drawable drawable = this.backgroundDrawable;
        if (drawable != null) {
            return drawable;
        }
        // A new drawable is built on each call, so callers never share one, and only BUTTON gets
        // corners rounded by 4dp.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        WbxContext.getInstance().getApplicationContext();
        if (WidgetCate.BUTTON == this.cate) {
            gradientDrawable.setCornerRadius(AndroidX.dp2px(4.0F));
        }
        gradientDrawable.setColor(Color.parseColor(this.backgroundColor));
        return gradientDrawable;
    }

    @Override
    public ColorStateList getTextColor() {
        // ColorStateList picks the first spec that matches, so the empty catch-all spec must stay
        // last; a disabled widget shows white and every other state shows textColor.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled},
                new int[]{},
        };
        int[] colors = new int[]{Color.parseColor(this.textColor), Color.parseColor("#FFFFFF"), Color.parseColor(this.textColor)};
        return new ColorStateList(states, colors);
    }

    @Override
    public WidgetCate getWidgetCate() {
        return this.cate;
    }

    /**
     * A string counts as a colour only if Color.parseColor accepts it and the result is non-zero,
     * so fully transparent black such as "#00000000" is rejected, along with empty and unparseable
     * strings.
     */
    public boolean isColorStr(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            if (Color.parseColor(str) != 0) {
                return true;
            }
            return false;
        } catch (Exception unused) {
            return false;
        }
    }
}
