/*
 * Supplies preset backgrounds and colour strings for two kinds of widget, and each enum constant
 * builds its drawable once, when the enum is initialised, through the static helpers.
 * getStateListDrawable wraps two rounded gradients into a pressed/normal selector, and the corner
 * helpers convert dp radii with AndroidX.dp2px.
 */
package com.fenretix.sdk.wepay.platform.decoration;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.annotation.ColorInt;

import com.fenretix.utils.extentions.AndroidX;

public enum WidgetCate {
    /**
     * The pressed state reuses the button colour at alpha 0xA0, and passing two identical colours
     * turns each gradient into a solid fill.
     */
    BUTTON(getStateListDrawable(4, new int[]{0xFFEA6222, 0xFFEA6222}, new int[]{0xA0EA6222, 0xA0EA6222}), "#FFEA6222", "#FFFFFFFF"),
    TITLE_BAR(getGradientDrawable(0, new int[]{0xFFF3F4F6, 0xFFF3F4F6}), "#FFF3F4F6", "#FF666666");

    private final Drawable drawable;
    private final String backgroundColor;
    private final String textColor;

    WidgetCate(Drawable drawable, String backgroundColor, String textColor) {
        this.drawable = drawable;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    public static Drawable getGradientDrawable(int corner, @ColorInt int[] colors) {
        return getGradientDrawable(corner, corner, corner, corner, colors);
    }

    public static Drawable getGradientDrawable(int topLeft, int topRight, int bottomRight, int bottomLeft, @ColorInt int[] colors) {
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        gd.setShape(GradientDrawable.RECTANGLE); // 画框默认为矩形
        float tlRadius = AndroidX.dp2px(topLeft);
        float trRadius = AndroidX.dp2px(topRight);
        float brRadius = AndroidX.dp2px(bottomRight);
        float blRadius = AndroidX.dp2px(bottomLeft);
        // Radii are given as x,y pairs for each corner, clockwise from top left, so a single 4 dp
        // corner value fills all eight entries with the same pixel radius.
        gd.setCornerRadii(new float[]{tlRadius, tlRadius, trRadius, trRadius, brRadius, brRadius, blRadius, blRadius}); // 指定具体圆角值
        return gd;
    }

    public static Drawable getStateListDrawable(int corner, @ColorInt int[] normalColors, @ColorInt int[] downColors) {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed state is added before the empty state set, which matches every state;
        // StateListDrawable uses the first match, so in the reverse order the pressed colour would
        // never show.
        drawable.addState(new int[]{
                        android.R.attr.state_pressed
        }, getGradientDrawable(corner, downColors));
        drawable.addState(new int[0], getGradientDrawable(corner, normalColors));
        return drawable;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Returns the same drawable instance on every call for a given constant.
     */
    public Drawable getDrawable() {
        return drawable;
    }

    public String getTextColor() {
        return textColor;
    }
}
