package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.NoneCardNumberBankBean;
import com.fenretix.sdk.wepay.domain.bean.NoneCardNumberBankCardTypeBean;

import java.io.Serializable;

/**
 * A card type a bank supports for binding without a card number, as the server sends it.
 */
public class NoneCardNumberBankCardTypeEntity implements Serializable {
    private final String cardType;
    private final String cardTypeDesc;

    public NoneCardNumberBankCardTypeEntity(String cardType, String cardTypeDesc) {
        this.cardType = cardType;
        this.cardTypeDesc = cardTypeDesc;
    }

    /**
     * An unknown card type becomes NONE, which NoneCardNumberBankEntity leaves out.
     */
    public NoneCardNumberBankCardTypeBean toBean() {
        return new NoneCardNumberBankCardTypeBean(NoneCardNumberBankBean.CardType.toEnum(cardType), cardTypeDesc);
    }
}
