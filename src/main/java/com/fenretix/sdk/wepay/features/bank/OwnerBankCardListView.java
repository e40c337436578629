package com.fenretix.sdk.wepay.features.bank;

import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;
import com.fenretix.sdk.wepay.platform.mvp.annotations.ViewAPI;

/**
 * The card list screen as its presenter drives it.
 */
@ViewAPI
public interface OwnerBankCardListView extends AbstractWbxMixinDelegateViewApi {

    void onShowPlaceholderView(boolean holder);
}
