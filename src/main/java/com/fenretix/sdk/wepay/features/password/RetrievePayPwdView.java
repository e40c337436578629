package com.fenretix.sdk.wepay.features.password;

import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;

/**
 * View contract of the retrieve-pay-password screen.
 */
public interface RetrievePayPwdView extends AbstractWbxMixinDelegateViewApi {

    void onEffectErrorTipIdentificationNumber();
}
