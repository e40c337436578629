package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.SubmitKaptchaBean;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.utils.extentions.StringX;

/**
 * The server's answer to an SMS-confirmed payment.
 */
public class SubmitKaptchaEntity extends ResultEntity<SubmitKaptchaBean> {
    private final String requestId;
    private final String serialNumber;
    private final Status payStatus;

    public SubmitKaptchaEntity(String status, String code, String cause, String requestId, String serialNumber, Status payStatus) {
        super(status, code, cause);
        this.requestId = requestId;
        this.serialNumber = serialNumber;
        this.payStatus = payStatus;
    }

    @Override
    public SubmitKaptchaBean toBean() {
        return new SubmitKaptchaBean(super.toBean(), StringX.orEmpty(requestId), StringX.orEmpty(serialNumber), payStatus);
    }
}
