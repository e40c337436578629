package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.AgreementBean;
import com.fenretix.sdk.wepay.domain.bean.AgreementResultBean;

import java.util.List;

/**
 * The server's answer to agreementQuery.
 */
public class AgreementResultEntity extends ResultEntity<AgreementResultBean> {
    private final List<AgreementBean> agreementList;

    public AgreementResultEntity(String status, String code, String cause, List<AgreementBean> agreementList) {
        super(status, code, cause);
        this.agreementList = agreementList;
    }

    @Override
    public AgreementResultBean toBean() {
        return new AgreementResultBean(super.toBean(), agreementList);
    }
}
