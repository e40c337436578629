package com.fenretix.sdk.wepay.features.settings;

import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;

/**
 * View contract of the security settings screen.
 */
public interface SecuritySettingsView extends AbstractWbxMixinDelegateViewApi {

    void disableFreePassword(boolean keepEnabled);

    void disableScanFace(boolean keepEnabled);

    void enableFreePassword();

    void enableScanFace();

    void onRollbackFreePasswordState();

    void onRollbackScanFacePayState();

    void onShowPersonAuthLayout(boolean isShow);

    void setFreePasswordState(boolean enabled);

    void setPersonAuthStatus(String statusLabel, boolean authenticated);

    void setScanFacePayState(boolean enabled);
}
