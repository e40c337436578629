package com.fenretix.sdk.wepay.features.settings;

/**
 * Presenter contract of the security settings screen.
 */
public interface SecuritySettingsPresenter {

    boolean isEnableFaceAuth();

    void onHttpCloseScanFacePay();

    void onHttpPaycodeFreePasswordPayClose();

    void onHttpQueryPersonAuthStatus();
}
