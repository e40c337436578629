package com.fenretix.sdk.wepay.features.ocr;

import com.fenretix.sdk.wepay.platform.mvp.annotations.PresenterAPI;
import com.fenretix.utils.function.Consumer;

/**
 * Keeps the photo the camera page compressed and uploads it.
 */
@PresenterAPI
public interface OcrCameraPresenter extends OcrBasicPresenter {

    void setCompressBitmapBytes(byte[] compressBitmapBytes);

    void onHttpUploadOcrFileWithSaveFile(Consumer<Boolean> callback);
}
