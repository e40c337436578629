package com.fenretix.sdk.wepay.features.bank;

import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;
import com.fenretix.sdk.wepay.platform.mvp.annotations.ViewAPI;

/**
 * The add-card screen as its presenter drives it.
 */
@ViewAPI
public interface AddBankCardView extends AbstractWbxMixinDelegateViewApi {

    void onEffectErrorTipAddBankCardNumber();

    void onEffectErrorTipAddBankPhoneNumber();
}
