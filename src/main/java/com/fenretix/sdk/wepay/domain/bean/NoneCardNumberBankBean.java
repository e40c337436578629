/*
 * Describes one row of the cashier list of banks that need no card number. A row is either a
 * CONTENT row, with bank code, logo, name, background and the card types on offer, or a
 * placeholder row built by the short constructors: EMPTY, MORE with a tip text, or PADDING_BOTTOM
 * with a padding value. The ten @CopyField indexes tie each field to the matching parameter of the
 * @CopyUniqueConstructor constructor, which the copy methods hand to CopyUtils. Rows travel
 * through Parcel in a fixed field order shared by writeToParcel and the Parcel constructor, and
 * the nested enums are parcelled by ordinal. Only selected, moreTip and padding can change after
 * construction.
 */
package com.fenretix.sdk.wepay.domain.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.utils.PLogUtil;
import com.fenretix.utils.clone.Copy;
import com.fenretix.utils.clone.CopyField;
import com.fenretix.utils.clone.CopyUniqueConstructor;
import com.fenretix.utils.clone.CopyUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 免卡号收银台列表需要显示的银行信息
 */
public class NoneCardNumberBankBean implements Serializable, Parcelable, Copy<NoneCardNumberBankBean> {

    /**
     * Card kind shown for a bank; labelRes is a string resource id, and NONE uses 0 to mean no
     * label, which NoneCardNumberBankCardTypeBean checks before reading a resource.
     */
    public enum CardType implements Parcelable {

        NONE(0),
        DEBIT_CARD(R.string.wbx_sdk_debit_card1),
        CREDIT_CARD(R.string.wbx_sdk_credit_card1);

        private final int labelRes;

        CardType(int labelRes) {
            this.labelRes = labelRes;
        }

        public int getLabelRes() {
            return labelRes;
        }

        /**
         * valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
         * null; both are caught, logged and mapped to NONE, so this method never returns null.
         */
        public static CardType toEnum(String cardType) {
            try {
                return CardType.valueOf(cardType);
            } catch (Exception e) {
                PLogUtil.w(String.format("Cannot be convert '%s' to %s enum", cardType, CardType.class.getSimpleName()));
                return NONE;
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            // Written as the ordinal, so createFromParcel relies on the same constant order on the
            // reading side.
            dest.writeInt(this.ordinal());
        }

        public static final Creator<NoneCardNumberBankBean.CardType> CREATOR = new Creator<NoneCardNumberBankBean.CardType>() {
            @Override
            public NoneCardNumberBankBean.CardType createFromParcel(Parcel in) {
                return NoneCardNumberBankBean.CardType.values()[in.readInt()];
            }

            @Override
            public NoneCardNumberBankBean.CardType[] newArray(int size) {
                return new NoneCardNumberBankBean.CardType[size];
            }
        };
    }

    /**
     * Kind of list row: CONTENT carries bank data, while EMPTY, MORE and PADDING_BOTTOM are built
     * by the short constructors with blank bank fields.
     */
    public enum ItemType implements Parcelable {
        EMPTY,
        CONTENT,
        MORE,
        PADDING_BOTTOM;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeInt(this.ordinal());
        }

        public static final Creator<NoneCardNumberBankBean.ItemType> CREATOR = new Creator<NoneCardNumberBankBean.ItemType>() {
            @Override
            public NoneCardNumberBankBean.ItemType createFromParcel(Parcel in) {
                return NoneCardNumberBankBean.ItemType.values()[in.readInt()];
            }

            @Override
            public NoneCardNumberBankBean.ItemType[] newArray(int size) {
                return new NoneCardNumberBankBean.ItemType[size];
            }
        };
    }

    @CopyField(0)
    private final String bankCode;

    @CopyField(1)
    private final String bankLogoUrl;

    @CopyField(2)
    private final String bankName;

    @CopyField(3)
    private final String bankBackgroundUrl;

    @CopyField(4)
    private final List<NoneCardNumberBankCardTypeBean> typeList;

    @CopyField(5)
    private final CardType type;

    @CopyField(6)
    private final ItemType itemType;

    @CopyField(7)
    private String moreTip;

    @CopyField(8)
    private int padding;

    @CopyField(9)
    private final String cardTypeDesc;

    private boolean selected;

    /**
     * Placeholder row of the given item type with blank bank fields, an empty type list,
     * CardType.NONE, no tip and zero padding.
     */
    public NoneCardNumberBankBean(ItemType empty) {
        this("", "", "", "", Collections.emptyList(), CardType.NONE, empty, "", 0, "");
    }

    /**
     * Placeholder row with the given item type and padding; all bank fields stay blank and the
     * type list is empty.
     */
    public NoneCardNumberBankBean(ItemType type, int padding) {
        this("", "", "", "", Collections.emptyList(), CardType.NONE, type, "", padding, "");
    }

    /**
     * The first argument is stored as itemType and the second as moreTip; bank fields stay blank
     * and padding is 0.
     */
    public NoneCardNumberBankBean(ItemType moreTip, String toString) {
        this("", "", "", "", Collections.emptyList(), CardType.NONE, moreTip, toString, 0, "");
    }

    /**
     * Bank content row: itemType is CONTENT and type is NONE, while the tip and cardTypeDesc are
     * empty and padding is 0.
     */
    public NoneCardNumberBankBean(
            String bankCode,
            String bankLogoUrl,
            String bankName,
            String bankBackgroundUrl,
            List<NoneCardNumberBankCardTypeBean> typeList) {
        this(bankCode, bankLogoUrl, bankName, bankBackgroundUrl, typeList, CardType.NONE, ItemType.CONTENT, "", 0, "");
    }

    @CopyUniqueConstructor
    public NoneCardNumberBankBean(@CopyField(0) String bankCode,
                                  @CopyField(1) String bankLogoUrl,
                                  @CopyField(2) String bankName,
                                  @CopyField(3) String bankBackgroundUrl,
                                  @CopyField(4) List<NoneCardNumberBankCardTypeBean> typeList,
                                  @CopyField(5) CardType type,
                                  @CopyField(6) ItemType itemType,
                                  @CopyField(7) String moreTip,
                                  @CopyField(8) int padding,
                                  @CopyField(9) String cardTypeDesc) {
        this.bankCode = bankCode;
        this.bankLogoUrl = bankLogoUrl;
        this.bankName = bankName;
        this.bankBackgroundUrl = bankBackgroundUrl;
        this.typeList = typeList;
        this.type = type;
        this.itemType = itemType;
        this.moreTip = moreTip;
        this.padding = padding;
        this.cardTypeDesc = cardTypeDesc;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with selected between padding
     * and cardTypeDesc; any change to one method must be mirrored in the other.
     */
    public NoneCardNumberBankBean(Parcel in) {
        bankCode = in.readString();
        bankLogoUrl = in.readString();
        bankName = in.readString();
        bankBackgroundUrl = in.readString();

        // readList fills a fresh ArrayList, using the type bean's class loader to rebuild each
        // NoneCardNumberBankCardTypeBean element.
        ArrayList<NoneCardNumberBankCardTypeBean> arrayList = new ArrayList<>();
        in.readList(arrayList, NoneCardNumberBankCardTypeBean.class.getClassLoader());
        typeList = arrayList;

        // Both enums come back through their own CREATOR, which maps the stored ordinal to a
        // constant.
        type = in.readParcelable(CardType.class.getClassLoader());
        itemType = in.readParcelable(ItemType.class.getClassLoader());
        moreTip = in.readString();
        padding = in.readInt();
        selected = in.readByte() != 0;
        cardTypeDesc = in.readString();
    }

    public static final Creator<NoneCardNumberBankBean> CREATOR = new Creator<NoneCardNumberBankBean>() {
        @Override
        public NoneCardNumberBankBean createFromParcel(Parcel in) {
            return new NoneCardNumberBankBean(in);
        }

        @Override
        public NoneCardNumberBankBean[] newArray(int size) {
            return new NoneCardNumberBankBean[size];
        }
    };

    public String getBankCode() {
        return bankCode;
    }


    public String getBankLogoUrl() {
        return bankLogoUrl;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankBackgroundUrl() {
        return bankBackgroundUrl;
    }


    public List<NoneCardNumberBankCardTypeBean> getTypeList() {
        return typeList;
    }


    public CardType getType() {
        return type;
    }

    public ItemType getItemType() {
        return itemType;
    }


    /**
     * Equality uses the four bank strings, the type list, type and itemType only; moreTip,
     * padding, cardTypeDesc and selected are ignored. For example, two MORE rows built with
     * different tips compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof NoneCardNumberBankBean)) {
            return false;
        } else {
            NoneCardNumberBankBean bean = (NoneCardNumberBankBean) o;
            return Objects.equals(bankCode, bean.bankCode) && Objects.equals(bankLogoUrl, bean.bankLogoUrl) && Objects.equals(bankName, bean.bankName) && Objects.equals(bankBackgroundUrl, bean.bankBackgroundUrl) && Objects.equals(typeList, bean.typeList) && type == bean.type && itemType == bean.itemType;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal rows always share a hash
        // code.
        return Objects.hash(new Object[]{bankCode, bankLogoUrl, bankName, bankBackgroundUrl, typeList, type, itemType});
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setMoreTip(String moreTip) {
        this.moreTip = moreTip;
    }

    public String getMoreTip() {
        return moreTip;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public String getCardTypeDesc() {
        return cardTypeDesc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bankCode);
        dest.writeString(bankLogoUrl);
        dest.writeString(bankName);
        dest.writeString(bankBackgroundUrl);
        dest.writeList(typeList);
        dest.writeParcelable(type, flags);
        dest.writeParcelable(itemType, flags);
        dest.writeString(moreTip);
        dest.writeInt(padding);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(cardTypeDesc);
    }

    @Override
    public NoneCardNumberBankBean copy(NoneCardNumberBankBean copied) {
        try {
            return copy(CopyUtils.toProps(copied));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public NoneCardNumberBankBean copy() {
        return copy(this);
    }

    @Override
    public NoneCardNumberBankBean copy(Map<String, ?> props) {
        try {
            return CopyUtils.copy(this, props);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
