package com.fenretix.sdk.wepay.domain.req;

/**
 * Asks which bank a card number belongs to.
 */
public class QueryBankCardRequestReq extends EncryptionReq {
    private final String bankCardNumber;
    private final boolean bindCard;

    public QueryBankCardRequestReq(String bankCardNumber, boolean bindCard) {
        super(true);
        this.bankCardNumber = bankCardNumber;
        this.bindCard = bindCard;
    }

    public String getBankCardNumber() {
        return bankCardNumber;
    }

    public boolean isBindCard() {
        return bindCard;
    }
}
