package com.fenretix.sdk.wepay.features.password;

import com.fenretix.sdk.wepay.domain.bean.AgreementBean;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;

import java.util.List;

/**
 * View contract of the set-pay-password screen.
 */
public interface SetupPwdView extends AbstractWbxMixinDelegateViewApi {

    boolean isEnableAgreement();

    void onFailureCheckWeakPassword(String desc);

    void onTipUi();

    void resetUi();

    void setAgreementCheckboxChecked(boolean checked);

    void setAgreementRichText(List<AgreementBean> agreementBeanList);
}
