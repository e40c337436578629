/*
 * Lists the payment models and converts them from strings and across Parcels; a name that does not
 * match falls back to ALL.
 */
package com.fenretix.sdk.wepay.domain.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenretix.sdk.wepay.utils.PLogUtil;
import com.fenretix.utils.annotation.Description;

public enum PaymentModel implements Parcelable {
    @Description("全部")
    ALL,
    @Description("余额")
    BALANCE,
    @Description("银行卡, 非充值且非提现中使用")
    BANK_CARD,
    @Description("固定卡,默认使用卡列表第一张可用的卡")
    FIX_CARD;

    /**
     * valueOf needs the exact constant name, so "BALANCE" maps to BALANCE. "balance" or null
     * throws; the throw is caught and logged as a warning, and ALL is returned.
     */
    public static PaymentModel toEnum(String str) {
        try {
            return valueOf(str);
        } catch (Throwable t) {
            PLogUtil.w(String.format("Cannot be convert '%s' to %s enum", str, "PaymentModel"));
            return ALL;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, so reordering or inserting constants changes what
        // previously written parcels decode to.
        dest.writeInt(ordinal());
    }

    public static final Creator<PaymentModel> CREATOR = new Creator<PaymentModel>() {
        @Override
        public PaymentModel createFromParcel(Parcel in) {
            return PaymentModel.values()[in.readInt()];
        }

        @Override
        public PaymentModel[] newArray(int size) {
            return new PaymentModel[size];
        }
    };
}
