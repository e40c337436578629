/*
 * Implements the public UI style API. It keeps widget decorations, the loading dialog class, the
 * toolbar back-button color style and a luminance limit in Delegates fields. Decoration updates
 * merge into the current map and then ask the top activity to redecorate its toolbar on the UI
 * thread. The loading dialog is created by reflection, with the built-in LoadingDialog as
 * fallback.
 */
package com.fenretix.sdk.wepay.kernel.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Pair;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenretix.sdk.wepay.interfaces.ToolBarBackColorStyle;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.platform.app.delegate.MixinActivityDelegateHelper;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxSupportBarActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxSupportBarActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.decoration.WidgetCate;
import com.fenretix.sdk.wepay.platform.decoration.WidgetDecoration;
import com.fenretix.sdk.wepay.platform.decoration.impl.WidgetDecorationImpl;
import com.fenretix.sdk.wepay.widget.LoadingDialog;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.property.Delegates;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公开的UI交互相关的api接口实现类
 */
final class StyleApiServiceImpl implements StyleApiService {

    /**
     * Starts with default decorations for BUTTON and TITLE_BAR. The predicate compares map
     * references. The callback finds the toolbar delegate of the activity WbxContext reports on
     * top and runs onToolbarDecoration on its UI thread; it does nothing when no activity is
     * present.
     */
    public final Delegates<Map<WidgetCate, WidgetDecoration>> widgetDecorations = new Delegates<Map<WidgetCate, WidgetDecoration>>(() -> MapX.toMap(new Pair[]{
            new Pair<>(WidgetCate.BUTTON, new WidgetDecorationImpl(WidgetCate.BUTTON)),
            new Pair<>(WidgetCate.TITLE_BAR, new WidgetDecorationImpl(WidgetCate.TITLE_BAR))
    }), (o, n) -> o != n, (ov, nv) -> {
        @Nullable Activity activity = WbxContext.getInstance().peekActivity();
        if (activity == null) return;
        activity.runOnUiThread(() -> ObjectX.safeRun((WbxSupportBarActivityDelegate) MixinActivityDelegateHelper.findDelegate(activity, activity.getClass(), WbxSupportBarActivityDelegateImpl.class),
                WbxSupportBarActivityDelegate::onToolbarDecoration));
    });

    public final Delegates<Class<? extends AlertDialog>> customLoading         = new Delegates<>(LoadingDialog.class, (oldValue, newValue) -> oldValue != newValue);
    public final Delegates<ToolBarBackColorStyle>        toolBarBackColorStyle = new Delegates<>(ToolBarBackColorStyle.AUTO, (oldValue, newValue) -> oldValue != newValue);
    /**
     * Defaults to 0.618; the predicate is true only for a changed value within 0 to 1, so for
     * example 1.5 or -0.1 fails it.
     */
    public final Delegates<Float>                        luminanceLimit        = new Delegates<>(0.618f, (oldValue, newValue) -> !oldValue.equals(newValue) && newValue >=0 && newValue <=1);

    public StyleApiServiceImpl() {}

    //=================================================widget=================================================

    @Override
    public void setWidgetDecoration(@NonNull List<? extends WidgetDecoration> widgetDecorations) {
        // Nulls are dropped and the rest are keyed by category; an input with no non-null entries
        // returns early and sets nothing.
        Map<WidgetCate, WidgetDecoration> collect = MapX.associateBy(ListX.filterNotNull(new ArrayList<WidgetDecoration>(widgetDecorations)), WidgetDecoration::getWidgetCate);
        if (collect.isEmpty()) return;
        Map<WidgetCate, WidgetDecoration> value = this.widgetDecorations.get();
        value.putAll(collect);
        // A new HashMap is passed because the predicate compares references, and passing the same
        // map object would make it false.
        this.widgetDecorations.set(new HashMap<>(value));
    }

    @Override
    public WidgetDecoration getWidgetDecoration(WidgetCate cate) {
        return widgetDecorations.get().get(cate);
    }

    @Override
    public void setCustomLoading(@NonNull Class<? extends AlertDialog> loading) {
        customLoading.set(loading);
    }

    @Override
    public AlertDialog getCustomLoading(Context context) {
        @Nullable AlertDialog alertDialog = null;
        try {
            // The class needs a constructor taking a Context; setAccessible lets a non-public one
            // be used, and each call creates a new dialog.
            Constructor<? extends AlertDialog> constructor = customLoading.get().getDeclaredConstructor(Context.class);
            constructor.setAccessible(true);
            alertDialog = constructor.newInstance(context);
            constructor.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any reflection failure leaves alertDialog null, so the built-in LoadingDialog is
        // returned instead.
        if (alertDialog == null) return new LoadingDialog(context);
        return alertDialog;
    }

    @Override
    public void setToolBarBackImg(@NonNull ToolBarBackColorStyle style) {
        toolBarBackColorStyle.set(style);
    }

    @Override
    public ToolBarBackColorStyle getToolBarBackColorStyle() {
        return toolBarBackColorStyle.get();
    }

    @Override
    public void setToolBarBackImg(ToolBarBackColorStyle style, @FloatRange(from = 0.0, to = 1.0f) float luminanceLimit) {
        toolBarBackColorStyle.set(style);
        this.luminanceLimit.set(luminanceLimit);
    }

    @Override
    public float getLuminanceLimit() {
        return luminanceLimit.get();
    }
}
