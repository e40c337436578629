package com.fenretix.sdk.wepay.features.auth;

import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;

/**
 * View contract of the real-name authentication screen.
 */
public interface AuthenticationApi extends AbstractWbxMixinDelegateViewApi {

    void onEffectBorderTipFetchSmsCodeButton();

    void onEffectBorderTipSmsCaptchaEdit();

    void onEffectBorderTipStartIdNumberEdit();

    void onInstallCertSuccessfulDialog();

    void onRefreshSmsCodeCoolTime(boolean enable, int tick);
}
