package com.fenretix.sdk.wepay.features.agreement;

/**
 * Presenter contract of a bank's agreement list.
 */
public interface AgreementListPresenter {

    void onHttpAgreementQuery(String channelCode);
}
