package com.fenretix.sdk.wepay.domain.req;

/**
 * Starts binding a bank card.
 */
public class BindCardSubmitReq extends EncryptionReq {
    private final String phone;
    private final String bankCardNumber;
    private final String requestId;
    private final String deviceNo;
    private final boolean allowCredit;

    public BindCardSubmitReq(String phone, String bankCardNumber, String requestId, String deviceNo, boolean allowCredit) {
        super(true);
        this.phone = phone;
        this.bankCardNumber = bankCardNumber;
        this.requestId = requestId;
        this.deviceNo = deviceNo;
        this.allowCredit = allowCredit;
    }

    public String getPhone() {
        return phone;
    }

    public String getBankCardNumber() {
        return bankCardNumber;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public boolean isAllowCredit() {
        return allowCredit;
    }
}
