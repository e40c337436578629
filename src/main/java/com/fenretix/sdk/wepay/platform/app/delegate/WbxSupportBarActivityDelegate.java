/*
 * Contract for a toolbar delegate: it handles up navigation for a ToolbarHost, exposes a
 * decoration delegate with a listener and a background switch, can disable the home-as-up
 * indicator, gives access to the label TextView, and answers isDarkAppBarBackground and
 * isAllowBizAccessing.
 */
package com.fenretix.sdk.wepay.platform.app.delegate;

import android.widget.TextView;

import com.fenretix.sdk.wepay.platform.decoration.impl.WidgetDecorationDelegate;
import com.fenretix.utils.function.Supplier;

import app.actionbar.overlay.ToolbarHost;

public interface WbxSupportBarActivityDelegate {

    boolean onSupportNavigateUp(ToolbarHost toolbarHost, Supplier<Boolean> h);

    WidgetDecorationDelegate getToolbarDecoration();

    void setOnToolbarDecorationListener(WbxSupportBarActivityDelegateImpl.OnToolbarDecorationListener l);

    void allowToolbarDecorationBackground();

    boolean isAllowBizAccessing();

    void disableHomeAsUpIndicator();

    void onToolbarDecoration();

    TextView getLabelTextView();

    boolean isDarkAppBarBackground();
}
