package com.fenretix.sdk.wepay.features.ocr;

import com.fenretix.sdk.wepay.platform.mvp.annotations.PresenterAPI;
import com.fenretix.utils.function.Consumer;

import java.io.File;

/**
 * Holds which side of which card is taken and sends a photo of it to the server for OCR.
 */
@PresenterAPI
public interface OcrBasicPresenter {

    int getTakeFlag();

    void setTakeFlag(int takeFlag);

    void onHttpUploadOcrFile(String base64, File saveFile, Consumer<Boolean> callback);
}
