package com.fenretix.sdk.wepay.features.ocr;

import com.fenretix.sdk.wepay.platform.mvp.annotations.ViewAPI;

/**
 * The photo source sheet, hidden while an upload runs.
 */
@ViewAPI
public interface OcrSelectPhotoSourceView extends OcrBasicView {

    void showBottomSheet(boolean show);
}
