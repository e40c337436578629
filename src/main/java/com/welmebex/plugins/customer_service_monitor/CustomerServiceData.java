/*
 * Immutable carrier for the six customer-service strings, made Parcelable so it can travel in an
 * Intent or Bundle. writeToParcel writes the fields in a fixed order and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order. BaseCustomerServiceMonitor builds
 * it with its url as the first argument, which is exposed here through getData.
 */
package com.welmebex.plugins.customer_service_monitor;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class CustomerServiceData implements Parcelable {
    /**
     * Holds the URL passed by BaseCustomerServiceMonitor.getData.
     */
    private final String data;
    private final String userId;
    private final String walletId;
    private final String merchantId;
    private final String phoneNumber;
    private final String remark;

    public CustomerServiceData(String data, String userId, String walletId, String merchantId, String phoneNumber, String remark) {
        this.data = data;
        this.userId = userId;
        this.walletId = walletId;
        this.merchantId = merchantId;
        this.phoneNumber = phoneNumber;
        this.remark = remark;
    }

    /**
     * Returns 0 because the object carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getData() {
        return data;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getRemark() {
        return remark;
    }

    public String getUserId() {
        return userId;
    }

    public String getWalletId() {
        return walletId;
    }

    /**
     * The write order is the contract with the Parcel constructor below; reordering either side
     * makes values land in the wrong fields. Null strings are written and read back as null.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(this.data);
        dest.writeString(this.userId);
        dest.writeString(this.walletId);
        dest.writeString(this.merchantId);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.remark);
    }

    /**
     * Must read fields in exactly the order writeToParcel wrote them.
     */
    public CustomerServiceData(Parcel in) {
        this.data = in.readString();
        this.userId = in.readString();
        this.walletId = in.readString();
        this.merchantId = in.readString();
        this.phoneNumber = in.readString();
        this.remark = in.readString();
    }

    /**
     * Android uses this to rebuild instances, and arrays of them, when unparcelling from an Intent
     * or Bundle.
     */
    public static final Creator<CustomerServiceData> CREATOR = new Creator<CustomerServiceData>() {
        @Override
        public CustomerServiceData createFromParcel(Parcel in) {
            return new CustomerServiceData(in);
        }

        @Override
        public CustomerServiceData[] newArray(int size) {
            return new CustomerServiceData[size];
        }
    };
}
