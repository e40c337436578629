package com.fenretix.sdk.wepay.domain.bean;

/**
 * Result of uploading the ID card photos.
 */
public class IdCardPicSubmitResultBean extends ResultBean<IdCardPicSubmitResultBean> {

    public IdCardPicSubmitResultBean(ResultBean<IdCardPicSubmitResultBean> resultBean) {
        super(resultBean);

    }
}
