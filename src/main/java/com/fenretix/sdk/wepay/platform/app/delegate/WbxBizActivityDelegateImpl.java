/*
 * Delegate for business pages that ties the page to an OnEvokeCallback and styles buttons from the
 * style service's button decoration. The decoration is created in onActivityCreated, so
 * getButtonDecoration returns null before that and the styling methods need it to have run. On
 * every resume the page finishes unless setEvokeCallback or allowNullCallback was called first.
 */
package com.fenretix.sdk.wepay.platform.app.delegate;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.api.ServiceManager;
import com.fenretix.sdk.wepay.kernel.biz.OnEvokeCallback;
import com.fenretix.sdk.wepay.platform.decoration.WidgetCate;
import com.fenretix.sdk.wepay.platform.decoration.WidgetDecoration;
import com.fenretix.sdk.wepay.platform.decoration.impl.WidgetDecorationDelegate;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ObjectX;

public class WbxBizActivityDelegateImpl extends WbxActivityLifecycleDelegateAdapter implements WbxBizActivityDelegate {
    /**
     * Set by the helper's injection pass only when WbxBundleActivityDelegateImpl is registered for
     * the same activity; otherwise it stays null.
     */
    @InjectDelegate(WbxBundleActivityDelegateImpl.class)
    private WbxBundleActivityDelegate mWbxBizBundleActivityDelegate;
    private WidgetDecoration mWidgetDecorationDelegate;
    private OnEvokeCallback mOnEvokeCallback;

    /**
     * Once set to true it is never reset for this instance.
     */
    private boolean allowNullCallback;

    @Override
    public void allowNullCallback() {
        allowNullCallback = true;
    }

    @Override
    public WidgetDecoration getButtonDecoration() {
        return mWidgetDecorationDelegate;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        mWidgetDecorationDelegate = new WidgetDecorationDelegate(ServiceManager.getStyleApi().getWidgetDecoration(WidgetCate.BUTTON));
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // After destroy, onCallback no longer has a callback to reach.
        mOnEvokeCallback = null;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // 当没有回调函数且不允许为空时，结束当前页面
        if (mOnEvokeCallback == null && !allowNullCallback) {
            activity.finish();
        }
    }

    @Override
    public void onCallback(Status status, String msg) {
        ObjectX.safeRun(mOnEvokeCallback, it -> it.onCallback(status, msg));
    }

    @Override
    public void setButtonWidgetDecorationByEnable(TextView textView, boolean enable) {
        // Fixes the colors to wbx_sdk_btnNoClick and wbx_sdk_white.
        // setButtonWidgetDecorationEnable makes the same call with enable set to true.
        setButtonWidgetDecorationByEnable(textView, enable, R.color.wbx_sdk_btnNoClick, R.color.wbx_sdk_white);
    }

    @Override
    public void setButtonWidgetDecorationEnable(TextView textView) {
        setButtonWidgetDecorationByEnable(textView, true, R.color.wbx_sdk_btnNoClick, R.color.wbx_sdk_white);
    }

    @Override
    public void setEvokeCallback(OnEvokeCallback onEvokeCallback) {
        this.mOnEvokeCallback = onEvokeCallback;
    }

    @Override
    public void setButtonWidgetDecorationByEnable(TextView textView, boolean enable, @ColorRes int enableColor, @ColorRes int disableColor) {
        Drawable drawable;
        // Resolved from enableColor, this color fills the disabled background and feeds the
        // disabled text color. The enabled state uses the decoration's own drawable.
        int drawableColor = ContextCompat.getColor(textView.getContext(), enableColor);

        Drawable enableDrawable = mWidgetDecorationDelegate.getBackground();
        // For a gradient decoration, the disabled state becomes a solid rectangle that copies the
        // decoration's corner radii, so enabled and disabled buttons keep the same shape.
        if (enableDrawable instanceof GradientDrawable) {
            final float[] imageViewFloat = ((GradientDrawable) enableDrawable).getCornerRadii();
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{drawableColor, drawableColor});
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadii(imageViewFloat);
            drawable = gd;
            if (enable) {
                drawable = enableDrawable;
            }
        } else if (enableDrawable instanceof StateListDrawable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            StateListDrawable stateListDrawable = (StateListDrawable) enableDrawable;
            int count = stateListDrawable.getStateCount();
            // All-zero radii give square corners when no state holds a GradientDrawable; otherwise
            // the first gradient state's radii are used.
            float[] imageViewFloat = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
            for (int i = 0; i < count; i++) {
                Drawable item = stateListDrawable.getStateDrawable(i);
                if (item instanceof GradientDrawable) {
                    GradientDrawable gd = (GradientDrawable) item;
                    imageViewFloat = gd.getCornerRadii();
                    break;
                }
            }
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{drawableColor, drawableColor});
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadii(imageViewFloat);
            drawable = gd;
            if (enable) {
                drawable = enableDrawable;
            }
        } else if (!enable) {
            drawable = new ColorDrawable(drawableColor);
        } else {
            drawable = enableDrawable;
        }

        textView.setBackground(drawable);

        ColorStateList defaultTextColorStateList = mWidgetDecorationDelegate.getTextColor();
        // When disabled, the text uses a single color from AndroidX.getNegativeStateEnabledColor;
        // when enabled, it keeps the decoration's list.
        ColorStateList disableColorStateList = ColorStateList.valueOf(AndroidX.getNegativeStateEnabledColor(defaultTextColorStateList, drawableColor));

        ColorStateList finalColorStateList = disableColorStateList;
        if (enable) {
            finalColorStateList = defaultTextColorStateList;
        }
        textView.setTextColor(finalColorStateList);
    }
}
