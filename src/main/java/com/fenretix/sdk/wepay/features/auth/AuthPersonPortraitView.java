package com.fenretix.sdk.wepay.features.auth;

import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;

/**
 * View contract of the portrait authentication screen.
 */
public interface AuthPersonPortraitView extends AbstractWbxMixinDelegateViewApi {

    void setStateHint(String tips);
}
