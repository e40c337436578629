package com.fenretix.sdk.wepay.kernel.api;

import android.app.AlertDialog;
import android.content.Context;

import androidx.annotation.NonNull;

import com.fenretix.sdk.wepay.interfaces.ToolBarBackColorStyle;
import com.fenretix.sdk.wepay.platform.decoration.WidgetCate;
import com.fenretix.sdk.wepay.platform.decoration.WidgetDecoration;

import java.util.List;

/**
 * The look of the SDK's screens: widget decorations, the loading dialog and the toolbar's back
 * indicator.
 */
public interface StyleApiService {

    void setWidgetDecoration(@NonNull List<? extends WidgetDecoration> widgetDecorations);

    WidgetDecoration getWidgetDecoration(WidgetCate cate);

    void setCustomLoading(@NonNull Class<? extends AlertDialog> loading);

    AlertDialog getCustomLoading(Context context);

    void setToolBarBackImg(@NonNull ToolBarBackColorStyle style);

    void setToolBarBackImg(ToolBarBackColorStyle style, float luminanceLimit);

    ToolBarBackColorStyle getToolBarBackColorStyle();

    float getLuminanceLimit();
}
