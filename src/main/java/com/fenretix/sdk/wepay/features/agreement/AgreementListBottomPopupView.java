package com.fenretix.sdk.wepay.features.agreement;

import com.fenretix.sdk.wepay.domain.bean.AgreementBean;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;

import java.util.List;

/**
 * View contract of a bank's agreement list.
 */
public interface AgreementListBottomPopupView extends AbstractWbxMixinDelegateViewApi {

    void showAgreementList(List<AgreementBean> agreements);
}
