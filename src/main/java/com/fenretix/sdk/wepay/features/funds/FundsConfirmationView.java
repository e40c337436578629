/*
 * View contract for funds confirmation: it adds a phone-state permission request and a leave
 * dialog to the mixin view API.
 */
package com.fenretix.sdk.wepay.features.funds;

import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;
import com.fenretix.sdk.wepay.platform.mvp.annotations.ViewAPI;

@ViewAPI
public interface FundsConfirmationView extends AbstractWbxMixinDelegateViewApi {
    void postRequestReadPhoneState();

    void showLeaveDialog();
}
