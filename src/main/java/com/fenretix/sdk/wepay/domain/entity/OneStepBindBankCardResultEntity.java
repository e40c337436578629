package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.domain.bean.OneStepBindBankCardResultBean;
import com.fenretix.utils.extentions.StringX;

/**
 * The server's answer to oneStepBindBankCard: where the bank's page is.
 */
public class OneStepBindBankCardResultEntity extends ResultEntity<OneStepBindBankCardResultBean> {
    private final String bindCardId;
    private final Boolean needRedirect;
    private final String bindCardRedirectUrl;
    private final String bindStatus;
    private final String callbackUrl;

    public OneStepBindBankCardResultEntity(String status, String code, String cause, String bindCardId, Boolean needRedirect,
                                           String bindCardRedirectUrl, String bindStatus, String callbackUrl) {
        super(status, code, cause);
        this.bindCardId = bindCardId;
        this.needRedirect = needRedirect;
        this.bindCardRedirectUrl = bindCardRedirectUrl;
        this.bindStatus = bindStatus;
        this.callbackUrl = callbackUrl;
    }

    @Override
    public OneStepBindBankCardResultBean toBean() {
        return new OneStepBindBankCardResultBean(super.toBean(), StringX.orEmpty(bindCardId),
                needRedirect != null && needRedirect, StringX.orEmpty(bindCardRedirectUrl),
                NetworkApiStatus.toEnum(bindStatus), StringX.orEmpty(callbackUrl));
    }
}
