package com.fenretix.sdk.wepay.features.ocr;

import android.net.Uri;

import com.fenretix.sdk.wepay.platform.mvp.annotations.PresenterAPI;

/**
 * Uploads a picture chosen from the gallery.
 */
@PresenterAPI
public interface OcrSelectPhotoSourcePresenter extends OcrBasicPresenter {

    void onHttpUploadOcrFile(Uri uri);

    void onHttpUploadOcrFile(String realPath);
}
