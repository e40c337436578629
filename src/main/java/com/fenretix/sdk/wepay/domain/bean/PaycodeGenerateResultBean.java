/*
 * Holds a generated batch of pay codes with the server's time strings, a per-code display duration
 * and the pay-code switch state, and moves it across process boundaries as a Parcelable.
 * writeToParcel writes the base result fields first and then this class's fields, and the Parcel
 * constructor reads them back in exactly that order, so the two must change together. The times
 * are kept as raw strings; nothing here parses or compares them.
 */
package com.fenretix.sdk.wepay.domain.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PaycodeGenerateResultBean extends ResultBean<PaycodeGenerateResultBean> {

    private final String currentTime;
    private final String expireTime;
    private final String createTime;
    private final long eachShowTime;
    private final boolean payCodeSwitch;
    private final List<PaycodeResultBean> payCodes;

    /**
     * Android uses this to rebuild instances; createFromParcel delegates to the Parcel
     * constructor, which expects the layout that writeToParcel produces.
     */
    public static final Parcelable.Creator<PaycodeGenerateResultBean> CREATOR = new Parcelable.Creator<PaycodeGenerateResultBean>() {
        @Override
        public PaycodeGenerateResultBean createFromParcel(Parcel in) {
            return new PaycodeGenerateResultBean(in);
        }

        @Override
        public PaycodeGenerateResultBean[] newArray(int size) {
            return new PaycodeGenerateResultBean[size];
        }
    };

    public PaycodeGenerateResultBean(ResultBean<PaycodeGenerateResultBean> resultBean,
                                     String currentTime,
                                     String expireTime,
                                     String createTime,
                                     long eachShowTime,
                                     boolean payCodeSwitch,
                                     List<PaycodeResultBean> payCodes) {
        super(resultBean);
        this.currentTime = currentTime;
        this.expireTime = expireTime;
        this.createTime = createTime;
        this.eachShowTime = eachShowTime;
        this.payCodeSwitch = payCodeSwitch;
        this.payCodes = payCodes;
    }

    /**
     * Reads the base status, code and cause before the local fields. payCodeSwitch comes back as a
     * byte, and any non-zero value means true. The list is rebuilt element by element with
     * PaycodeResultBean.CREATOR.
     */
    public PaycodeGenerateResultBean(Parcel parcel) {
        super(parcel);
        this.currentTime = parcel.readString();
        this.expireTime = parcel.readString();
        this.createTime = parcel.readString();
        this.eachShowTime = parcel.readLong();
        this.payCodeSwitch = parcel.readByte() != 0;
        this.payCodes = parcel.createTypedArrayList(PaycodeResultBean.CREATOR);
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public long getEachShowTime() {
        return eachShowTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public List<PaycodeResultBean> getPayCodes() {
        return payCodes;
    }

    public boolean isPayCodeSwitch() {
        return payCodeSwitch;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.currentTime);
        dest.writeString(this.expireTime);
        dest.writeString(this.createTime);
        dest.writeLong(this.eachShowTime);
        // The boolean is stored as a single byte, 1 or 0, to match the readByte() != 0 check on
        // the reading side.
        dest.writeByte((byte) (this.payCodeSwitch ? 1 : 0));
        dest.writeTypedList(this.payCodes);
    }
}
