package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.IdCardPicSubmitResultBean;

/**
 * The server's answer read into a IdCardPicSubmitResultBean.
 */
public class IdCardPicSubmitResultEntity extends ResultEntity<IdCardPicSubmitResultBean> {

    public IdCardPicSubmitResultEntity(String status, String code, String cause) {
        super(status, code, cause);

    }

    @Override
    public IdCardPicSubmitResultBean toBean() {
        return new IdCardPicSubmitResultBean(super.toBean());
    }
}
