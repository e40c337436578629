package com.fenretix.sdk.wepay.features.password;

import android.view.View;

import com.fenretix.utils.function.Blocker;

/**
 * Presenter contract of the set-pay-password screen.
 */
public interface SetupPwdPresenter {

    void checkWeakPassword(String password, Blocker blocker);

    String getPassword();

    void onHttpPayPassword(Blocker blocker);

    void setPassword(String password);

    void showAgreementShakeAnimation(View rootView);

    void startNeedConfirmAgreementsPage();
}
