package com.fenretix.sdk.wepay.kernel.biz.bo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Why a password check is asked for. Parcelled by ordinal, like StatusBizProxy.
 */
public enum CheckPasswordType implements Parcelable {

    UNKNOWN("未知操作"),
    FORGET_PAYMENT_PASSWORD("找回支付密码"),
    BIND_BANK_CARD("绑定银行卡"),
    MODIFY_PAYMENT_PASSWORD("修改支付密码"),
    UNBIND_BANK_CARD("解绑银行卡");

    private final String desc;

    CheckPasswordType(String desc) {
        this.desc = desc;
    }

    /**
     * What the check is for, as shown to the user.
     */
    public String getDesc() {
        return desc;
    }

    public static final Creator<CheckPasswordType> CREATOR = new Creator<CheckPasswordType>() {
        @Override
        public CheckPasswordType createFromParcel(Parcel in) {
            return CheckPasswordType.values()[in.readInt()];
        }

        @Override
        public CheckPasswordType[] newArray(int size) {
            return new CheckPasswordType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
