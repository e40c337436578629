package com.fenretix.sdk.wepay.interfaces;

import androidx.annotation.DrawableRes;

import com.fenretix.sdk.wepay.R;

/**
 * Colour of the toolbar's back indicator. AUTO picks BLACK or WHITE from the toolbar background.
 */
public enum ToolBarBackColorStyle {
    AUTO(R.drawable.wbx_sdk_toolbar_back_black),
    BLACK(R.drawable.wbx_sdk_toolbar_back_black),
    WHITE(R.drawable.wbx_sdk_toolbar_back_white);

    @DrawableRes
    private final int indicatorIcon;

    ToolBarBackColorStyle(@DrawableRes int indicatorIcon) {
        this.indicatorIcon = indicatorIcon;
    }

    @DrawableRes
    public int getIndicatorIcon() {
        return indicatorIcon;
    }
}
