package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.CardType;
import com.fenretix.sdk.wepay.domain.bean.BankCardInfoResultBean;
import com.fenretix.utils.extentions.StringX;

/**
 * The server's answer read into a BankCardInfoResultBean.
 */
public class BankCardInfoResultEntity extends ResultEntity<BankCardInfoResultBean> {
    private final String bankCode;
    private final String bankName;
    private final CardType cardType;
    private final String cardTypeDesc;

    public BankCardInfoResultEntity(String status, String code, String cause, String bankCode, String bankName, CardType cardType, String cardTypeDesc) {
        super(status, code, cause);
        this.bankCode = bankCode;
        this.bankName = bankName;
        this.cardType = cardType;
        this.cardTypeDesc = cardTypeDesc;
    }

    @Override
    public BankCardInfoResultBean toBean() {
        return new BankCardInfoResultBean(super.toBean(),
                StringX.orEmpty(bankCode),
                StringX.orEmpty(bankName),
                cardType,
                StringX.orEmpty(cardTypeDesc));
    }
}
