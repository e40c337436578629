package com.fenretix.sdk.wepay.platform.app.delegate;

import com.fenretix.sdk.wepay.platform.app.HandlerLoading;
import com.fenretix.sdk.wepay.platform.app.WbxPostAlertDialog;
import com.fenretix.sdk.wepay.platform.exception.FailureHandler;

public interface WbxFailureHandlerActivityDelegate extends HandlerLoading, FailureHandler, WbxPostAlertDialog {
    void setScreenOrientationPortraitBeforeCreated(boolean screenOrientationPortrait);
}
