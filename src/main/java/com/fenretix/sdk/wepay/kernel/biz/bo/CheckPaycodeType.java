package com.fenretix.sdk.wepay.kernel.biz.bo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a pay-code check is for. Parcelled by ordinal, like StatusBizProxy.
 */
public enum CheckPaycodeType implements Parcelable {

    UNKNOWN,
    CHECK_OPENING,
    ENABLE,
    DISABLE;

    public static final Creator<CheckPaycodeType> CREATOR = new Creator<CheckPaycodeType>() {
        @Override
        public CheckPaycodeType createFromParcel(Parcel in) {
            return CheckPaycodeType.values()[in.readInt()];
        }

        @Override
        public CheckPaycodeType[] newArray(int size) {
            return new CheckPaycodeType[size];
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
