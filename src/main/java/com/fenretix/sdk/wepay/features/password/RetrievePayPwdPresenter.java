package com.fenretix.sdk.wepay.features.password;

import android.text.Editable;

/**
 * Presenter contract of the retrieve-pay-password screen.
 */
public interface RetrievePayPwdPresenter {

    void onHttpAuthID();

    void setIdentificationNumber(Editable text);
}
