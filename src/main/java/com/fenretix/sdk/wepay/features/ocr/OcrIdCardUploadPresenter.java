package com.fenretix.sdk.wepay.features.ocr;

import android.content.Intent;

import com.fenretix.sdk.wepay.platform.mvp.annotations.PresenterAPI;

/**
 * Keeps the two recognised sides of the ID card and submits them.
 */
@PresenterAPI
public interface OcrIdCardUploadPresenter {

    void onOcrResult(int takeFlag, Intent data);

    void onHttpSubmitIdCardPic();
}
