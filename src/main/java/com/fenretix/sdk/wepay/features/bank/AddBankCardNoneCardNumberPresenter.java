package com.fenretix.sdk.wepay.features.bank;

import com.fenretix.sdk.wepay.domain.req.OneStepBindBankCardRequestReq;
import com.fenretix.sdk.wepay.platform.mvp.annotations.PresenterAPI;

/**
 * Sends the one-step bind of a card without its number.
 */
@PresenterAPI
public interface AddBankCardNoneCardNumberPresenter {

    void onHttpOneStepBindBankCard(OneStepBindBankCardRequestReq req);
}
