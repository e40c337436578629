package com.fenretix.sdk.wepay.platform.decoration;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

/**
 * Background and text colour of one category of widget, set through WalletPay.setWidgetDecoration.
 */
public interface WidgetDecoration {

    Drawable getBackground();

    ColorStateList getTextColor();

    WidgetCate getWidgetCate();
}
