package com.fenretix.sdk.wepay.features.ocr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.platform.app.Navigation;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.MixinPresenter;
import com.fenretix.utils.extentions.ViewX;

/**
 * Upload of the ID card photos (AUTH_IDCARD_PIC): each side is taken or picked through the photo
 * source sheet, recognised by the server, and both are then submitted together.
 */
@MixinPresenter(OcrIdCardUploadPresenterImpl.class)
public class OcrIdCardUploadActivity extends WbxBizBaseAppCompatActivity implements OcrIdCardUploadView, ViewX.OnClickRestrictedListener {

    public ImageView portraitFaceImageView;
    public ImageView nationalEmblemImageView;
    public Button submitButton;
    @InjectPresenter
    private OcrIdCardUploadPresenter mIdCardUploadPresenter;

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_id_card_upload;
    }

    @Override
    public void onInitView() {
        super.onInitView();
        portraitFaceImageView = findViewById(R.id.webox_iv_id_card_portrait_face);
        nationalEmblemImageView = findViewById(R.id.webox_iv_id_card_national_emblem);
        submitButton = findViewById(R.id.webox_btn_id_card_upload_submit);
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);
        getWbxSupportBar().getLabelTextView().setText(R.string.wbx_sdk_title_upload_id_card);
        submitButton.setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewX.setOnClickRestrictedListener(this, portraitFaceImageView, nationalEmblemImageView, submitButton);
    }

    @Override
    public void onPause() {
        super.onPause();
        ViewX.setOnClickRestrictedListener(null, portraitFaceImageView, nationalEmblemImageView, submitButton);
    }

    @Override
    public void onClickRestricted(View v) {
        if (!getWbxSupportBar().isAllowBizAccessing()) {
            return;
        }
        if (v == portraitFaceImageView) {
            Navigation.toOcrSelectPhotoSourceActivity(this, OcrBasicView.OCRFlags.PORTRAIT_FACE_ID_CARD_FLAG);
        } else if (v == nationalEmblemImageView) {
            Navigation.toOcrSelectPhotoSourceActivity(this, OcrBasicView.OCRFlags.NATIONAL_EMBLEM_ID_CARD_FLAG);
        } else if (v == submitButton) {
            mIdCardUploadPresenter.onHttpSubmitIdCardPic();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The take flag is the request code; the photo source sheet hands back the OCR result.
        if (resultCode == Activity.RESULT_OK && data != null) {
            mIdCardUploadPresenter.onOcrResult(requestCode, data);
        }
    }

    @Override
    public void onRefreshIdCardImage(int takeFlag, String imagePath) {
        ImageView imageView = takeFlag == OcrBasicView.OCRFlags.PORTRAIT_FACE_ID_CARD_FLAG ? portraitFaceImageView : nationalEmblemImageView;
        imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Alone or as an auth item, backing out fails the business; opened from another page it
        // returns there.
        if (getWbxBundle().isAuthItem() || getWbxBundle().getOriginEvokeCode() == EvokeCode.AUTH_IDCARD_PIC) {
            getWbxBizActivityDelegate().onCallback(Status.FAIL, getString(R.string.wbx_sdk_biz_user_canceled_authentication_hint));
            getWbxController().disposeBusinessController();
        } else {
            getWbxController().prevBusiness();
        }
    }
}
