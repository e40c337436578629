/*
 * Maps a bank record, deserialized by Gson with two JSON keys renamed, into the bean used by the
 * rest of the SDK.
 */
package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.NoneCardNumberBankBean;
import com.fenretix.sdk.wepay.domain.bean.NoneCardNumberBankCardTypeBean;
import com.fenretix.utils.extentions.ListX;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NoneCardNumberBankEntity implements Serializable {
    private final String bankCode;
    private final String bankLogoUrl;
    private final String bankName;
    /**
     * The JSON key bankLogoBackgroundUrl fills this field; the Java name differs, so changing the
     * annotation value breaks parsing.
     */
    @SerializedName("bankLogoBackgroundUrl")
    private final String bankBackgroundUrl;
    @SerializedName("supportedCardTypeItems")
    private final List<NoneCardNumberBankCardTypeEntity> cardTypeList;

    public NoneCardNumberBankEntity(String bankCode, String bankLogoUrl, String bankName, String bankBackgroundUrl, List<NoneCardNumberBankCardTypeEntity> cardTypeList) {
        this.bankCode = bankCode;
        this.bankLogoUrl = bankLogoUrl;
        this.bankName = bankName;
        this.bankBackgroundUrl = bankBackgroundUrl;
        this.cardTypeList = cardTypeList;
    }

    public NoneCardNumberBankBean toBean() {
        // Each card type entry is converted to a bean, and those whose card type is NONE are
        // dropped, so the bean lists only the remaining card types.
        return new NoneCardNumberBankBean(bankCode,bankLogoUrl,bankName,bankBackgroundUrl, ListX.filter(ListX.map(cardTypeList,NoneCardNumberBankCardTypeEntity::toBean),(NoneCardNumberBankCardTypeBean it)->it.getCardType()!= NoneCardNumberBankBean.CardType.NONE));
    }
}
