package com.fenretix.sdk.wepay.features.cert;

import com.fenretix.sdk.wepay.domain.bean.CertListResultBean;
import com.fenretix.sdk.wepay.domain.req.PageRequestReq;
import com.fenretix.utils.function.Consumer;

/**
 * Presenter contract of the digital certificate screen.
 */
public interface InstallCertPresenterApi {

    PageRequestReq getPageRequest();

    int getTotalCount();

    void increasePageIndex();

    void onHttpAuthSms();

    void onHttpQueryCertList(Consumer<CertListResultBean> consumer);
}
