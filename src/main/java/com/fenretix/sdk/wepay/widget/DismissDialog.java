package com.fenretix.sdk.wepay.widget;

/**
 * A dialog the failure handler keeps and dismisses before showing the next one.
 */
public interface DismissDialog {
    void dismiss();

    boolean isShowing();
}
