package com.fenretix.sdk.wepay.utils;

import androidx.annotation.ColorInt;

/**
 * Black shadow behind a translucent screen, named by its opacity in percent.
 */
public enum ShadowColor {
    P0(0x00000000),
    P50(0x80000000);

    private final int color;

    ShadowColor(@ColorInt int color) {
        this.color = color;
    }

    @ColorInt
    public int getColor() {
        return color;
    }
}
