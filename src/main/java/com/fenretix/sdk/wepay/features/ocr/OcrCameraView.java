package com.fenretix.sdk.wepay.features.ocr;

import com.fenretix.sdk.wepay.platform.mvp.annotations.ViewAPI;

/**
 * The camera host as its presenter drives the camera page.
 */
@ViewAPI
public interface OcrCameraView extends OcrBasicView {

    void setDisableForCameraPreview();

    void setDisplayNextLayout();

    void setDisplayRootLayout();

    void setEnableForCameraPreview();
}
