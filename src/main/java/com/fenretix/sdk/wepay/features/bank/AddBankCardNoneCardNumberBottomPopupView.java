package com.fenretix.sdk.wepay.features.bank;

import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;
import com.fenretix.sdk.wepay.platform.mvp.annotations.ViewAPI;

/**
 * The bottom sheet that binds a card of a bank without its number.
 */
@ViewAPI
public interface AddBankCardNoneCardNumberBottomPopupView extends AbstractWbxMixinDelegateViewApi {
}
