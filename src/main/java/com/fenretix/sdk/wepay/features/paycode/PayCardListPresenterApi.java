package com.fenretix.sdk.wepay.features.paycode;

/**
 * Loads the cards a pay code may draw on.
 */
public interface PayCardListPresenterApi {
    void httpRequestPaycodeQueryPaymentModelList();
}
