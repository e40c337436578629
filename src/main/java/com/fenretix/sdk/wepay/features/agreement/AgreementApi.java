package com.fenretix.sdk.wepay.features.agreement;

import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;

/**
 * View contract of the agreement confirm screen.
 */
public interface AgreementApi extends AbstractWbxMixinDelegateViewApi {
}
