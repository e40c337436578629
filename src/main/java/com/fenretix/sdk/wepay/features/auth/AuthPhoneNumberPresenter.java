package com.fenretix.sdk.wepay.features.auth;

import android.text.Editable;

/**
 * Presenter contract of the phone (SMS) verification screen.
 */
public interface AuthPhoneNumberPresenter {

    void onHttpFetchSmsCodeForAlreadyBoundBankCard();

    void onHttpFetchSmsCodeForNewBankCardBind();

    void onHttpSubmitAlreadyBoundBankCard();

    void onHttpSubmitNewBankCardBind();

    void setCreditCardEffectiveDate(Editable s);

    void setCreditCardSecurityCode(Editable s);

    void setSmsCode(Editable s);

    void startSmsCodeCoolTimer();
}
