package com.fenretix.sdk.wepay.domain.req;

/**
 * Sends an SMS code to a card's phone.
 */
public class BindSendSmsReq extends EncryptionReq {
    private final String phone;

    public BindSendSmsReq(String phone) {
        super(true);
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }
}
