package com.fenretix.sdk.wepay.domain.bean;

/**
 * The bank a card number belongs to.
 */
public class BankCardInfoResultBean extends ResultBean<BankCardInfoResultBean> {
    private final String bankCode;
    private final String bankName;
    private final CardType cardType;
    private final String cardTypeDesc;

    public BankCardInfoResultBean(ResultBean<BankCardInfoResultBean> resultBean, String bankCode, String bankName, CardType cardType, String cardTypeDesc) {
        super(resultBean);
        this.bankCode = bankCode;
        this.bankName = bankName;
        this.cardType = cardType;
        this.cardTypeDesc = cardTypeDesc;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public CardType getCardType() {
        return cardType;
    }

    public String getCardTypeDesc() {
        return cardTypeDesc;
    }
}
