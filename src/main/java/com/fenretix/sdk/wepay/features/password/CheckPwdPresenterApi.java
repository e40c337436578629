package com.fenretix.sdk.wepay.features.password;

import com.fenretix.utils.function.Blocker;

/**
 * Presenter contract of the pay-password check screen.
 */
public interface CheckPwdPresenterApi {

    void onHttpCheckTradePassword(String oldPassword, Blocker callback);
}
