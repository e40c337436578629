package com.fenretix.sdk.wepay.features;

import com.fenretix.sdk.wepay.platform.app.delegate.WbxBizActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxControllerActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegate;

/**
 * A view that hands its presenter the screen's business delegates.
 */
public interface AbstractWbxMixinDelegateViewApi extends AbstractWbxViewApi {
    WbxBundleActivityDelegate getWbxBundle();

    WbxFailureHandlerActivityDelegate getWbxFailureHandler();

    WbxControllerActivityDelegate getWbxController();

    WbxBizActivityDelegate getWbxBizActivityDelegate();
}
