package com.fenretix.sdk.wepay.features.bank;

import com.fenretix.sdk.wepay.features.bank.BindNewBankCardQueryView.Status;
import com.fenretix.sdk.wepay.platform.mvp.annotations.PresenterAPI;

/**
 * Polls whether a newly bound card is active.
 */
@PresenterAPI
public interface BindNewBankCardQueryPresenter {

    Status getStatus();

    void onHttpFetchBindCardResult();
}
