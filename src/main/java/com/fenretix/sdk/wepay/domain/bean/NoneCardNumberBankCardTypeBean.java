/*
 * Pairs a bank card type with an optional display text for one entry of NoneCardNumberBankBean's
 * type list. getCardTypeDesc falls back from the stored text to the card type's label resource,
 * read through WbxContext's application context. The bean is immutable and parcels its two fields
 * in a fixed order. It offers the same CopyUtils-based copy methods as the row bean.
 */
package com.fenretix.sdk.wepay.domain.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.utils.clone.Copy;
import com.fenretix.utils.clone.CopyUtils;

import java.io.Serializable;
import java.util.Map;

public class NoneCardNumberBankCardTypeBean implements Parcelable, Serializable, Copy<NoneCardNumberBankCardTypeBean> {

    private final NoneCardNumberBankBean.CardType cardType;

    /**
     * 卡类型文字
     */
    private final String cardTypeDesc;

    public NoneCardNumberBankCardTypeBean(NoneCardNumberBankBean.CardType cardType, String cardTypeDesc) {
        this.cardType = cardType;
        this.cardTypeDesc = cardTypeDesc;
    }


    /**
     * Reads cardType and then cardTypeDesc, the order writeToParcel uses; cardType comes back
     * through CardType's ordinal-based CREATOR.
     */
    public NoneCardNumberBankCardTypeBean(Parcel in) {
        cardType = in.readParcelable(NoneCardNumberBankBean.CardType.class.getClassLoader());
        cardTypeDesc = in.readString();
    }

    public static final Creator<NoneCardNumberBankCardTypeBean> CREATOR = new Creator<NoneCardNumberBankCardTypeBean>() {
        @Override
        public NoneCardNumberBankCardTypeBean createFromParcel(Parcel in) {
            return new NoneCardNumberBankCardTypeBean(in);
        }

        @Override
        public NoneCardNumberBankCardTypeBean[] newArray(int size) {
            return new NoneCardNumberBankCardTypeBean[size];
        }
    };

    public NoneCardNumberBankBean.CardType getCardType() {
        return cardType;
    }

    /**
     * A non-empty cardTypeDesc wins. Otherwise the label resource of cardType is read from the
     * application context, and "" is returned while no context or label resource is available.
     */
    public String getCardTypeDesc() {
        if (!TextUtils.isEmpty(cardTypeDesc)) {
            return cardTypeDesc;
        }

        Context context = WbxContext.getInstance().getApplicationContext();

        // Example: with no stored text and cardType DEBIT_CARD, the debit card string resource is
        // returned; with cardType NONE the label id is 0, so the result is an empty string.
        if (context != null && cardType.getLabelRes() != 0) {
            return context.getString(cardType.getLabelRes());
        } else {
            return "";
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(cardType, flags);
        dest.writeString(cardTypeDesc);
    }

    @Override
    public NoneCardNumberBankCardTypeBean copy(NoneCardNumberBankCardTypeBean copied) {
        try {
            return copy(CopyUtils.toProps(copied));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public NoneCardNumberBankCardTypeBean copy() {
        return copy(this);
    }

    @Override
    public NoneCardNumberBankCardTypeBean copy(Map<String, ?> props) {
        try {
            return CopyUtils.copy(this, props);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
