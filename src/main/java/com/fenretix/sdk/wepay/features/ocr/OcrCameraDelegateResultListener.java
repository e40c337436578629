package com.fenretix.sdk.wepay.features.ocr;

import android.graphics.Bitmap;

import com.fenretix.ocr.camera.EhkOcrCameraAbstractActivity;

/**
 * What the camera page tells the screen that opened it.
 */
public interface OcrCameraDelegateResultListener {

    void onPageCreated(EhkOcrCameraAbstractActivity instance);

    void onPageDestroy(EhkOcrCameraAbstractActivity instance);

    void onPostCompress(byte[] compressBytes, Bitmap originBitmap);

    void onClickCompletedBtn();
}
