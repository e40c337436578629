/*
 * Describes one pay code, with its batch number, expiry string, code payload and ordering value,
 * and can be parcelled and sorted. It does not extend ResultBean, so it carries no status or error
 * code of its own. PaycodeGenerateResultBean parcels lists of it through CREATOR.
 */
package com.fenretix.sdk.wepay.domain.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PaycodeResultBean implements Comparable<PaycodeResultBean>, Parcelable {
    private final String batchNo;
    private final String expireTime;
    private final String codeData;
    private final long codeOrder;

    public static final Parcelable.Creator<PaycodeResultBean> CREATOR = new Parcelable.Creator<PaycodeResultBean>() {
        @Override
        public PaycodeResultBean createFromParcel(Parcel in) {
            return new PaycodeResultBean(in);
        }

        @Override
        public PaycodeResultBean[] newArray(int size) {
            return new PaycodeResultBean[size];
        }
    };

    public PaycodeResultBean(String batchNo, String expireTime, String codeData, long codeOrder) {
        this.batchNo = batchNo;
        this.expireTime = expireTime;
        this.codeData = codeData;
        this.codeOrder = codeOrder;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: batchNo, expireTime, codeData,
     * then codeOrder.
     */
    public PaycodeResultBean(Parcel in) {
        this.batchNo = in.readString();
        this.expireTime = in.readString();
        this.codeData = in.readString();
        this.codeOrder = in.readLong();
    }

    public String getBatchNo() {
        return batchNo;
    }

    public String getCodeData() {
        return codeData;
    }

    public long getCodeOrder() {
        return codeOrder;
    }

    public String getExpireTime() {
        return expireTime;
    }

    /**
     * Orders codes by codeOrder, ascending; Long.compare avoids the overflow a subtraction could
     * hit. For codeOrder 1 against 3 the result is negative, so 1 sorts first. Equal codeOrder
     * values give 0 even when the other fields differ.
     */
    @Override
    public int compareTo(PaycodeResultBean other) {
        return Long.compare(this.codeOrder, other.codeOrder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.batchNo);
        dest.writeString(this.expireTime);
        dest.writeString(this.codeData);
        dest.writeLong(this.codeOrder);
    }
}
