package com.fenretix.sdk.wepay.features.ocr;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.IdCardPicSubmitResultBean;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.domain.bean.OcrResultBean;
import com.fenretix.sdk.wepay.domain.req.IdCardPicSubmitReq;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegatePresenter;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.utils.ImageUtil;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.MapX;

import java.util.concurrent.FutureTask;

/**
 * The portrait side gives the holder's data, the national emblem side the issuer and the period;
 * both photos go to the server in one request.
 */
public class OcrIdCardUploadPresenterImpl extends AbstractWbxMixinDelegatePresenter<OcrIdCardUploadView> implements OcrIdCardUploadPresenter {

    public String portraitFaceImagePath;
    public OcrResultBean portraitFaceResultBean;
    public String nationalEmblemImagePath;
    public OcrResultBean nationalEmblemResultBean;

    @Override
    public void onOcrResult(int takeFlag, Intent data) {
        if (takeFlag == OcrBasicView.OCRFlags.PORTRAIT_FACE_ID_CARD_FLAG) {
            portraitFaceImagePath = data.getStringExtra(OcrBasicView.OCRKeys.KEY_PORTRAIT_FACE_ID_CARD_IMAGE_PATH);
            portraitFaceResultBean = data.getParcelableExtra(OcrBasicView.OCRKeys.KEY_ORC_RESULT_BEAN_FOR_PORTRAIT_FACE_ID_CARD);
            viewApi.onRefreshIdCardImage(takeFlag, portraitFaceImagePath);
        } else if (takeFlag == OcrBasicView.OCRFlags.NATIONAL_EMBLEM_ID_CARD_FLAG) {
            nationalEmblemImagePath = data.getStringExtra(OcrBasicView.OCRKeys.KEY_NATIONAL_EMBLEM_ID_CARD_IMAGE_PATH);
            nationalEmblemResultBean = data.getParcelableExtra(OcrBasicView.OCRKeys.KEY_ORC_RESULT_BEAN_FOR_NATIONAL_EMBLEM_ID_CARD);
            viewApi.onRefreshIdCardImage(takeFlag, nationalEmblemImagePath);
        }
        viewApi.setSubmitEnabled(portraitFaceResultBean != null && nationalEmblemResultBean != null
                && !TextUtils.isEmpty(portraitFaceImagePath) && !TextUtils.isEmpty(nationalEmblemImagePath));
    }

    @Override
    public void onHttpSubmitIdCardPic() {
        if (portraitFaceResultBean == null || nationalEmblemResultBean == null) {
            AndroidX.showToast(getContext(), R.string.wbx_sdk_id_card_upload_both_sides_hint);
            return;
        }
        handlerLoading(true);
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "准备上传身份证照片");
        // Both photos are compressed and encoded on the task handler; the loader handler waits for
        // them and sends the request.
        final String frontPath = portraitFaceImagePath;
        final String backPath = nationalEmblemImagePath;
        FutureTask<Pair<String, String>> task = new FutureTask<>(() -> new Pair<>(
                ImageUtil.imageToBase64(ImageUtil.compressImage(frontPath)),
                ImageUtil.imageToBase64(ImageUtil.compressImage(backPath))));
        WbxContext.getInstance().getEhkTaskHandler().post(task);
        WbxContext.getInstance().getEhkTaskLoaderHandler().post(() -> submitEncodedImages(task));
    }

    private void submitEncodedImages(FutureTask<Pair<String, String>> task) {
        try {
            final Pair<String, String> pair = task.get();
            if (pair.first == null || pair.second == null) {
                handlerLoading(false);
                AndroidX.showToast(getContext(), R.string.wbx_sdk_unable_image_to_base64);
                return;
            }
            OcrResultBean front = portraitFaceResultBean;
            OcrResultBean back = nationalEmblemResultBean;
            getWePayApi().idCardPicSubmit(new IdCardPicSubmitReq(KeyStorage.getRandomRequestId(),
                            front.getAddress(), pair.second, OcrBasicView.IMAGE_SUFFIX, front.getBirthday(),
                            pair.first, OcrBasicView.IMAGE_SUFFIX, front.getIdCardNumber(), back.getIssue(),
                            front.getNation(), back.getPeriod(), front.getSex()),
                    this::handleSubmitResult, this::handleSubmitFailure);
        } catch (Exception e) {
            task.cancel(true);
            handlerLoading(false);
            AndroidX.showToast(getContext(), R.string.wbx_sdk_unable_image_to_base64);
            e.printStackTrace();
        }
    }

    private void handleSubmitResult(IdCardPicSubmitResultBean bean) {
        handlerLoading(false);
        if (bean.getStatus() != NetworkApiStatus.SUCCESS) {
            UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "上传身份证照片失败", null, null,
                    MapX.toMap(new Pair<String, Object>("cause", bean.getCause())));
            postShowAlertDialog(bean.getCause(), R.string.wbx_sdk_sure);
            return;
        }
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "上传身份证照片成功");
        // Inside a chain the next business runs. Alone, or as an auth item, the caller gets
        // SUCCESS; opened from another page (the real-name info page), that page comes back.
        if (controllerDelegateForwarder.hasNextBusiness()) {
            controllerDelegateForwarder.nextBusiness();
        } else if (bundleDelegateForwarder.isAuthItem() || bundleDelegateForwarder.getOriginEvokeCode() == EvokeCode.AUTH_IDCARD_PIC) {
            dispatchCallback(Status.SUCCESS, "");
            controllerDelegateForwarder.disposeBusinessController();
        } else {
            ((Activity) getContext()).finish();
            controllerDelegateForwarder.prevBusiness();
        }
    }

    private void handleSubmitFailure(Failure failure) {
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "上传身份证照片失败", null, null,
                MapX.toMap(new Pair<String, Object>("cause", failure.getCause())));
        handleFailure(failure);
    }
}
