package com.fenretix.sdk.wepay.features.cert;

import com.fenretix.utils.function.Blocker;

/**
 * Presenter contract of the disable-certificate dialog.
 */
public interface CertDisableBottomPresenterApi {

    void onHttpDeleteCert(boolean isSelfDevices, String deviceNo, Blocker callbackSuccessIfNotNull, Blocker callbackErrorIfNotNull);
}
