/*
 * Shows the user's real-name certification details and lets them start the ID-card photo step. The
 * injected presenter fetches the data over HTTP and hands the result back through
 * onRefreshUserInfo, which fills the six text views. onResume fetches only until one fetch has
 * succeeded, while onNewIntent always fetches again. The click listener on the ID-photo row is
 * attached in onResume and removed in onPause, and pushing or removing businesses on the shared
 * controller moves the flow to its next screen.
 */
package com.fenretix.sdk.wepay.features.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.UserInfoResultBean;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.MixinPresenter;
import com.fenretix.utils.extentions.ViewX;

@MixinPresenter(UserInfoPresenter.class)
public class UserInfoActivity extends WbxBizBaseAppCompatActivity
        implements UserInfoApi, ViewX.OnClickRestrictedListener {

    public TextView nameView;
    public TextView nationalityView;
    public TextView papersTypeView;
    public TextView idCardNameView;
    public TextView idCardPhotoView;
    public TextView idCardValidityView;
    /**
     * Assigned through the annotation, not in this class; onResume, onNewIntent and the refresh
     * path dereference it, so injection must happen before the activity resumes.
     */
    @InjectPresenter
    private UserInfoPresenterApi mUserInfoPresenterApi;

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_user_info;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the USER_INFO business is dropped from the controller
        // and the next queued business is started.
        getWbxController().removeBusiness(EvokeCode.USER_INFO)
                .nextBusiness();
    }

    @Override
    public void onClickRestricted(View v) {
        // Taps are ignored while the support bar disallows business access.
        if (!getWbxSupportBar().isAllowBizAccessing()) {
            return;
        }

        // Pushes the ID-card photo business with the current evoke and starts it at once.
        getWbxController()
                .pushBusiness(EvokeCode.AUTH_IDCARD_PIC, getWbxBundle().getEvoke())
                .nextBusiness();
    }

    @Override
    public void onInitView() {
        super.onInitView();
        nameView = findViewById(R.id.webox_tv_user_info_name);
        nationalityView = findViewById(R.id.webox_tv_user_info_nationality);
        papersTypeView = findViewById(R.id.webox_tv_user_info_papers_type);
        idCardNameView = findViewById(R.id.webox_tv_user_info_id_card_name);
        idCardPhotoView = findViewById(R.id.webox_tv_user_info_id_card_photo);
        idCardValidityView = findViewById(R.id.webox_tv_user_info_id_card_period_of_validity);
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);
        getWbxSupportBar().getLabelTextView().setText(R.string.wbx_sdk_title_realname_certification_center);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Always fetches again, without checking the fetched flag that onResume uses.
        mUserInfoPresenterApi.onHttpFetchUserInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so the photo row reacts to taps only while the activity is in the
        // foreground.
        ViewX.setOnClickRestrictedListener(null, idCardPhotoView);
    }

    @Override
    public void onRefreshUserInfo(UserInfoResultBean resultBean) {
        nameView.setText(resultBean.getNameDesc());
        nationalityView.setText(resultBean.getNationality());
        papersTypeView.setText(resultBean.getIdCardType());
        idCardNameView.setText(resultBean.getIdCardNoDesc());
        @ColorRes int textColor;
        // The photo status decides both the text and the colour. Each of the two matched literals
        // is shown as is, each with its own colour. Any other value, including null, shows the
        // upload prompt in the grey colour.
        if ("已上传".equals(resultBean.getIdCardPicStatus())) {
            idCardPhotoView.setText(resultBean.getIdCardPicStatus());
            textColor = R.color.wbx_sdk_black;
        } else if ("已过期".equals(resultBean.getIdCardPicStatus())) {
            idCardPhotoView.setText(resultBean.getIdCardPicStatus());
            textColor = R.color.wbx_sdk_color_FF504D;
        } else {
            idCardPhotoView.setText("上传身份证照片");
            textColor = R.color.wbx_sdk_color_888888;
        }
        idCardPhotoView.setTextColor(ContextCompat.getColor(this, textColor));
        // The validity row reuses the colour chosen for the photo status.
        idCardValidityView.setTextColor(ContextCompat.getColor(this, textColor));
        // A null or empty validity shows a placeholder instead of a blank row.
        if (TextUtils.isEmpty(resultBean.getIdCardValidity())) {
            idCardValidityView.setText("待完善");
        } else {
            idCardValidityView.setText(resultBean.getIdCardValidity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag becomes true only after a successful response, so a failed fetch is retried on
        // the next resume.
        if (!mUserInfoPresenterApi.isAlreadyFetchUserInfo()) {
            mUserInfoPresenterApi.onHttpFetchUserInfo();
        }
        ViewX.setOnClickRestrictedListener(this, idCardPhotoView);
    }
}
