package com.fenretix.sdk.wepay.features.cert;

import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;

/**
 * View contract of the digital certificate screen.
 */
public interface InstallCertApi extends AbstractWbxMixinDelegateViewApi {

    void postCertInvalid();
}
