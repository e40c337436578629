package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.CertItemBean;
import com.fenretix.sdk.wepay.domain.bean.CertListResultBean;
import java.util.Collections;
import java.util.List;

/**
 * The server's answer read into a CertListResultBean.
 */
public class CertListResultEntity extends ResultEntity<CertListResultBean> {
    private final List<CertItemBean> certItems;
    private final Integer totalCount;

    public CertListResultEntity(String status, String code, String cause, List<CertItemBean> certItems, Integer totalCount) {
        super(status, code, cause);
        this.certItems = certItems;
        this.totalCount = totalCount;
    }

    @Override
    public CertListResultBean toBean() {
        return new CertListResultBean(super.toBean(),
                certItems != null ? certItems : Collections.<CertItemBean>emptyList(),
                totalCount != null ? totalCount : 0);
    }
}
