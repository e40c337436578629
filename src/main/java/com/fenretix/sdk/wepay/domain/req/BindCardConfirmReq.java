package com.fenretix.sdk.wepay.domain.req;

/**
 * Confirms a card binding with the SMS code.
 */
public class BindCardConfirmReq extends EncryptionReq {
    private final String bindCardId;
    private final String smsCode;
    private final String creditCardEffectiveDateYear;
    private final String creditCardEffectiveDateMonth;
    private final String creditCardSecurityCode;
    private final String scene;

    public BindCardConfirmReq(String bindCardId, String smsCode, String creditCardEffectiveDateYear, String creditCardEffectiveDateMonth, String creditCardSecurityCode, String scene) {
        super(true);
        this.bindCardId = bindCardId;
        this.smsCode = smsCode;
        this.creditCardEffectiveDateYear = creditCardEffectiveDateYear;
        this.creditCardEffectiveDateMonth = creditCardEffectiveDateMonth;
        this.creditCardSecurityCode = creditCardSecurityCode;
        this.scene = scene;
    }

    public String getBindCardId() {
        return bindCardId;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public String getCreditCardEffectiveDateYear() {
        return creditCardEffectiveDateYear;
    }

    public String getCreditCardEffectiveDateMonth() {
        return creditCardEffectiveDateMonth;
    }

    public String getCreditCardSecurityCode() {
        return creditCardSecurityCode;
    }

    public String getScene() {
        return scene;
    }
}
