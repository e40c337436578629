package com.fenretix.sdk.wepay.features.paycode;

import com.fenretix.sdk.wepay.kernel.biz.paycode.PaycodeEntity;

/**
 * The presenter of the pay code display: picks the code to show and polls for its order.
 */
public interface OwnPaycodeDisplayPresenterApi {
    void restartQueryPaycodeOrderTokenHandlerMessages();

    void stopQueryPaycodeOrderTokenHandlerMessages();

    void injectOwnPaycodePresenterApi(OwnPaycodePresenterApi ownPaycodePresenterApi);

    void fetchQueryPaycodeOrderToken();

    PaycodeEntity getCurrentPaycode();

    void postDeleteInvalidPaycode();

    void postDisplayPaycode();

    void postUpdateDisplayPaycode();

    void httpRequestPaycodeQueryPaymentModelList();
}
