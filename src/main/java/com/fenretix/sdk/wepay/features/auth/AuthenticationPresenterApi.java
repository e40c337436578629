package com.fenretix.sdk.wepay.features.auth;

import android.text.Editable;

/**
 * Presenter contract of the real-name authentication screen.
 */
public interface AuthenticationPresenterApi {

    void onHttpFetchSmsCode();

    void onHttpInstallCert();

    void setIdentificationNumber(Editable value);

    void setSmsCaptchaCode(Editable value);

    void startSmsCodeCoolTimer();
}
