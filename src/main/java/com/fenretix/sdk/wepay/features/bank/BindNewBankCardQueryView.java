package com.fenretix.sdk.wepay.features.bank;

import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;
import com.fenretix.sdk.wepay.platform.mvp.annotations.ViewAPI;

/**
 * Shows the state of the bind-result query.
 */
@ViewAPI
public interface BindNewBankCardQueryView extends AbstractWbxMixinDelegateViewApi {

    enum Status {
        NONE, SUCCESS, FAILED, TIMEOUT
    }

    void onBindNewBankCardQuery(Status status, String reason);
}
