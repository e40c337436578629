/*
 * Business-page operations a delegate offers beyond lifecycle events: evoke-callback handling, a
 * switch that tolerates a missing callback, and button background and text styling.
 */
package com.fenretix.sdk.wepay.platform.app.delegate;

import android.widget.TextView;

import androidx.annotation.ColorRes;

import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.OnEvokeCallback;
import com.fenretix.sdk.wepay.platform.decoration.WidgetDecoration;

public interface WbxBizActivityDelegate {
    void allowNullCallback();

    WidgetDecoration getButtonDecoration();

    void onCallback(Status status, String msg);

    void setButtonWidgetDecorationByEnable(TextView view, boolean enable) ;

    void setButtonWidgetDecorationByEnable(TextView view, boolean enable, @ColorRes int enableColor, @ColorRes int disableColor);

    void setButtonWidgetDecorationEnable(TextView view);

    void setEvokeCallback(OnEvokeCallback callback);
}
