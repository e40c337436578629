package com.fenretix.sdk.wepay.features.settings;

import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;

/**
 * View contract of the security settings screen.
 */
public interface SecuritySettingsView extends AbstractWbxMixinDelegateViewApi {

    void disableFreePassword(boolean z);

    void disableScanFace(boolean z);

    void enableFreePassword();

    void enableScanFace();

    void onRollbackFreePasswordState();

    void onRollbackScanFacePayState();

    void onShowPersonAuthLayout(boolean isShow);

    void setFreePasswordState(boolean the);

    void setPersonAuthStatus(String statusLabel, boolean authenticated);

    void setScanFacePayState(boolean the);
}
