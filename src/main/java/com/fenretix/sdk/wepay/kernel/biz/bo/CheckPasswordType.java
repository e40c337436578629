package com.fenretix.sdk.wepay.kernel.biz.bo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Why a password check is asked for. Parcelled by ordinal, like StatusBizProxy.
 */
public enum CheckPasswordType implements Parcelable {

    UNKNOWN,
    FORGET_PAYMENT_PASSWORD,
    BIND_BANK_CARD,
    MODIFY_PAYMENT_PASSWORD,
    UNBIND_BANK_CARD;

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
