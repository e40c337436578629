package com.fenretix.sdk.wepay.domain.bean;

import java.util.List;

/**
 * One page of the device certificates of the wallet.
 */
public class CertListResultBean extends ResultBean<CertListResultBean> {
    private final List<CertItemBean> certItems;
    private final int totalCount;

    public CertListResultBean(ResultBean<CertListResultBean> resultBean, List<CertItemBean> certItems, int totalCount) {
        super(resultBean);
        this.certItems = certItems;
        this.totalCount = totalCount;
    }

    public List<CertItemBean> getCertItems() {
        return certItems;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
