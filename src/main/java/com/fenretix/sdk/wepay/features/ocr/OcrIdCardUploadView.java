package com.fenretix.sdk.wepay.features.ocr;

import com.fenretix.sdk.wepay.platform.mvp.annotations.ViewAPI;

/**
 * The ID-card upload screen as its presenter drives it.
 */
@ViewAPI
public interface OcrIdCardUploadView extends OcrBasicView {

    void onRefreshIdCardImage(int takeFlag, String imagePath);

    void setSubmitEnabled(boolean enabled);
}
