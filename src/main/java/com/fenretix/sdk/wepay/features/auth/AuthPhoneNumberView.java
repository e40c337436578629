package com.fenretix.sdk.wepay.features.auth;

import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;

/**
 * View contract of the phone (SMS) verification screen.
 */
public interface AuthPhoneNumberView extends AbstractWbxMixinDelegateViewApi {

    void onEffectErrorTipRequestSmsCode();

    void onEffectErrorTipSecurityCode();

    void onEffectErrorTipSmsCode();

    void onEffectErrorTipYYMM();

    void onRefreshSmsCodeCoolTime(boolean isFinish, int cool);

    void checkSubmitBtnEnableState();
}
