package com.fenretix.sdk.wepay.features.cert;

import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;

/**
 * View contract of the disable-certificate dialog.
 */
public interface CertDisableBottomViewApi extends AbstractWbxMixinDelegateViewApi {
}
