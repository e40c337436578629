/*
 * Sends a captured card image for recognition and turns the reply into the camera screen's result.
 * onHttpUploadOcrFile shows loading and submits the base64 image along with a type derived from
 * takeFlag. A success reply goes to handleOcrResult and a failure to notifyUploadFailure. takeFlag
 * is shared state: setTakeFlag must set it before an upload, because it is read both when the
 * request is built and when the reply is checked. Every path ends by giving the callback true or
 * false, and it is true only after the hosting activity has been given RESULT_OK and finished.
 */
package com.fenretix.sdk.wepay.features.ocr;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.domain.bean.OcrResultBean;
import com.fenretix.sdk.wepay.domain.req.OcrIdentifyReq;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegatePresenter;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Consumer;

import java.io.File;

public class OcrBasicPresenterImpl extends AbstractWbxMixinDelegatePresenter<OcrBasicView> implements OcrBasicPresenter {

    /**
     * Capture kind, one of the OCRFlags values 1 to 4; it picks the request type and which reply
     * field must be filled.
     */
    public int takeFlag;

    @Override
    public int getTakeFlag() {
        return takeFlag;
    }

    @Override
    public void onHttpUploadOcrFile(String base64, File saveFile, Consumer<Boolean> callback) {
        handlerLoading(true);
        // Each call gets a fresh request id, and flagToType maps flags 1 and 2 to "IDCARD" and
        // flags 3 and 4 to "BANKCARD".
        getWePayApi().ocrIdentify(
                new OcrIdentifyReq(base64, KeyStorage.getRandomRequestId(), OcrBasicView.IMAGE_SUFFIX, OcrBasicView.flagToType(takeFlag)),
                stringBaseBean -> handleOcrResult(saveFile, callback, stringBaseBean),
                failure -> notifyUploadFailure(callback, failure)
        );
    }

    @Override
    public void setTakeFlag(int takeFlag) {
        this.takeFlag = takeFlag;
    }

    private void notifyUploadFailure(Consumer callback, Failure failure) {
        // The callback hears false before the failure itself is handed to handleFailure.
        ObjectX.safeRun(callback, consumer -> consumer.accept(false));
        handleFailure(failure);
    }

    private void handleOcrResult(File saveFile, Consumer callback, OcrResultBean bean) {
        handlerLoading(false);
        Intent intent;
        Activity activity;
        // Branches are tried in order, and each needs a SUCCESS status plus the field that matches
        // takeFlag: flag 1 needs an ID card number, flag 2 a period and flag 3 a bank card number.
        // Example: flag 2 with SUCCESS and an empty period fails the first two tests and lands on
        // the third branch, which asks for a retake. Flag 4, or any reply that is not SUCCESS,
        // reaches the last branch.
        if (bean.getOrderStatus() == NetworkApiStatus.SUCCESS && !TextUtils.isEmpty(bean.getIdCardNumber()) && takeFlag == 1) {
            // 上传的身份证人像面
            activity = ((Activity) getContext());
            intent = new Intent()
                    .putExtra(OcrBasicView.OCRKeys.KEY_PORTRAIT_FACE_ID_CARD_IMAGE_PATH, saveFile.getPath())
                    .putExtra(OcrBasicView.OCRKeys.KEY_ID_CARD_NUMBER, bean.getIdCardNumber());
            // The whole reply is sent as a Parcelable, so this cast throws unless the bean type
            // implements it.
            intent.putExtra(OcrBasicView.OCRKeys.KEY_ORC_RESULT_BEAN_FOR_PORTRAIT_FACE_ID_CARD, (Parcelable) bean);
        } else if (bean.getOrderStatus() == NetworkApiStatus.SUCCESS && !TextUtils.isEmpty(bean.getPeriod()) && takeFlag == 2) {
            // 上传的身份证国徽面，有签发至有有效期
            activity = ((Activity) getContext());
            intent = new Intent()
                    .putExtra(OcrBasicView.OCRKeys.KEY_NATIONAL_EMBLEM_ID_CARD_IMAGE_PATH, saveFile.getPath())
                    .putExtra(OcrBasicView.OCRKeys.KEY_ID_CARD_PERIOD, bean.getPeriod());
            intent.putExtra(OcrBasicView.OCRKeys.KEY_ORC_RESULT_BEAN_FOR_NATIONAL_EMBLEM_ID_CARD, (Parcelable) bean);
        } else if (bean.getOrderStatus() == NetworkApiStatus.SUCCESS && TextUtils.isEmpty(bean.getPeriod()) && takeFlag == 2) {
            // 上传的身份证国徽面，不能识别到有效期
            AndroidX.showToast(getContext(), R.string.wbx_sdk_the_expiration_date_cannot_be_recognized_please_take_another_photo_hint);
            // Both retake branches return before any intent is used, so the activity stays open
            // and the callback gets false.
            ObjectX.safeRun(callback, consumer -> consumer.accept(false));
            return;
        } else if (bean.getOrderStatus() == NetworkApiStatus.SUCCESS && !TextUtils.isEmpty(bean.getBankCardNumber()) && takeFlag == 3) {
            // 上传的银行卡卡号面
            activity = ((Activity) getContext());
            intent = new Intent()
                    .putExtra(OcrBasicView.OCRKeys.KEY_BANK_CARD_NUMBER_IMAGE_PATH, saveFile.getPath())
                    .putExtra(OcrBasicView.OCRKeys.KEY_BANK_CARD_NUMBER, bean.getBankCardNumber());
            intent.putExtra(OcrBasicView.OCRKeys.KEY_ORC_RESULT_BEAN_FOR_BANK_CARD_NUMBER, (Parcelable) bean);
        } else {
            // 识别失败
            AndroidX.showToast(getContext(), R.string.wbx_sdk_ocr_recognition_failed_please_take_another_photo_hint);
            ObjectX.safeRun(callback, consumer -> consumer.accept(false));
            return;
        }
        // 通用
        intent.putExtra(OcrBasicView.OCRKeys.KEY_TAKE_FLAG, takeFlag);
        // Every successful branch first adds the flag, so the receiver knows which side the extras
        // describe. The result is set before finish so that this intent is what the starter
        // receives. Only then does the callback get true.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
        ObjectX.safeRun(callback, consumer -> consumer.accept(true));
    }

}
