package com.fenretix.sdk.wepay.platform.app;

import com.fenretix.sdk.wepay.platform.app.delegate.WbxBizActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxControllerActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxInvisibleActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxNotifyActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxSupportBarActivityDelegate;

/**
 * The delegates a business screen mixes in.
 */
public interface WbxMixinDelegate {
    WbxBizActivityDelegate getWbxBizActivityDelegate();

    WbxBundleActivityDelegate getWbxBundle();

    WbxControllerActivityDelegate getWbxController();

    WbxFailureHandlerActivityDelegate getWbxFailureHandler();

    WbxInvisibleActivityDelegate getWbxInvisibleActivityDelegate();

    WbxNotifyActivityDelegate getWbxNotify();

    WbxSupportBarActivityDelegate getWbxSupportBar();
}
