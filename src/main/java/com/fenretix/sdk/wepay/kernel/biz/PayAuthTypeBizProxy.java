package com.fenretix.sdk.wepay.kernel.biz;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the server asks a payment to be confirmed; the inner twin of PayAuthType, mapped by name.
 * Parcelled by ordinal, so reordering or inserting constants changes how already written parcels
 * are read.
 */
public enum PayAuthTypeBizProxy implements android.os.Parcelable {

    PAY_PASSWORD("密码"),
    FORCE_PAY_PASSWORD("强制密码"),
    FACE_SCAN("刷脸"),
    FORCE_FACE_SCAN("强制刷脸"),
    KAPTCHA_AUTH("短验"),
    NEED_KAPTCHA("需要短验");

    public static final Creator<PayAuthTypeBizProxy> CREATOR = new Creator<PayAuthTypeBizProxy>() {
        @Override
        public PayAuthTypeBizProxy createFromParcel(Parcel in) {
            // An ordinal outside the range throws ArrayIndexOutOfBoundsException.
            return PayAuthTypeBizProxy.values()[in.readInt()];
        }

        @Override
        public PayAuthTypeBizProxy[] newArray(int size) {
            return new PayAuthTypeBizProxy[size];
        }
    };
    private final String label;

    PayAuthTypeBizProxy(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The form the wallet server knows: the FORCE_ variants become their plain type and
     * NEED_KAPTCHA becomes PAY_PASSWORD.
     */
    public PayAuthTypeBizProxy toWbxHttpServerStandardEnum() {
        switch (this) {
            case FORCE_PAY_PASSWORD:
            case NEED_KAPTCHA:
                return PAY_PASSWORD;
            case FORCE_FACE_SCAN:
                return FACE_SCAN;
            default:
                return this;
        }
    }

    /**
     * As toWbxHttpServerStandardEnum(), except that NEED_KAPTCHA takes the given origin's form, when
     * there is one.
     */
    public PayAuthTypeBizProxy toWbxHttpServerStandardEnum(PayAuthTypeBizProxy origin) {
        if (this == NEED_KAPTCHA && origin != null && origin != NEED_KAPTCHA) {
            return origin.toWbxHttpServerStandardEnum();
        }
        return toWbxHttpServerStandardEnum();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
