/*
 * Holds the reply to a submitted kaptcha: the copied base status, code and cause, plus a request
 * id, a serial number and the pay status as a Status value. All are set once in the constructor
 * and read through getters.
 */
package com.fenretix.sdk.wepay.domain.bean;

import com.fenretix.sdk.wepay.interfaces.Status;

public class SubmitKaptchaBean extends ResultBean<SubmitKaptchaBean> {
    private final String requestId;
    private final String serialNumber;
    private final Status payStatus;

    public SubmitKaptchaBean(ResultBean<SubmitKaptchaBean> resultBean, String requestId, String serialNumber, Status payStatus) {
        super(resultBean);
        this.requestId = requestId;
        this.serialNumber = serialNumber;
        this.payStatus = payStatus;
    }

    public Status getPayStatus() {
        return payStatus;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
