package com.fenretix.sdk.wepay.features.agreement;

import android.app.Activity;
import android.view.View;

import com.fenretix.sdk.wepay.domain.bean.AgreementBean;

/**
 * Presenter contract of the agreement confirm screen.
 */
public interface AgreementPresenterApi {

    void agreementConfirm(AgreementBean agreementBean);

    void setAttach(Activity activity);

    void showBottomConfirmAnimation(View targetView);

    void showCenterHintAnimation(View targetView);

    void onActivityPause();

    void onActivityResume();
}
