package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.NoneCardNumberBankBean;
import com.fenretix.sdk.wepay.domain.bean.NoneCardNumberBankCardTypeBean;
import com.fenretix.utils.extentions.StringX;

import java.io.Serializable;

/**
 * One card type a bank offers binding for.
 */
public class NoneCardNumberBankCardTypeEntity implements Serializable {
    private final String cardType;
    private final String cardTypeDesc;

    public NoneCardNumberBankCardTypeEntity(String cardType, String cardTypeDesc) {
        this.cardType = cardType;
        this.cardTypeDesc = cardTypeDesc;
    }

    public NoneCardNumberBankCardTypeBean toBean() {
        return new NoneCardNumberBankCardTypeBean(NoneCardNumberBankBean.CardType.toEnum(cardType), StringX.orEmpty(cardTypeDesc));
    }
}
