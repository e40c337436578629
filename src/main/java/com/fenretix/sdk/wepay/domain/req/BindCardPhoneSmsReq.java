package com.fenretix.sdk.wepay.domain.req;

/**
 * Checks the SMS code sent to a card's phone.
 */
public class BindCardPhoneSmsReq extends EncryptionReq {
    private final String phone;
    private final String kaptchaId;
    private final String smsCode;
    private final String scene;

    public BindCardPhoneSmsReq(String phone, String kaptchaId, String smsCode, String scene) {
        super(true);
        this.phone = phone;
        this.kaptchaId = kaptchaId;
        this.smsCode = smsCode;
        this.scene = scene;
    }

    public String getPhone() {
        return phone;
    }

    public String getKaptchaId() {
        return kaptchaId;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public String getScene() {
        return scene;
    }
}
