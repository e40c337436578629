/*
 * Parcelable copy of a WebView.HitTestResult's type and extra string, so the hit can be passed in
 * an Intent and restored from saved state. writeToParcel writes the int type and then the string,
 * and the Parcel constructor reads them in that same order.
 */
package com.welmebex.plugins.customer_service_monitor;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CustomerServiceHitTestResult implements Parcelable {
    private final int mType;
    private final String mExtra;

    /**
     * Copies both values at construction, so later changes to the WebView's hit result do not
     * affect this object.
     */
    public CustomerServiceHitTestResult(WebView.HitTestResult result) {
        this.mType = result.getType();
        this.mExtra = result.getExtra();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The extra is null when WebView gives none for the hit; toHere launches only when it is
     * non-empty.
     */
    @Nullable
    public String getExtra() {
        return mExtra;
    }

    public int getType() {
        return mType;
    }

    /**
     * Android calls this to rebuild instances when reading the Intent extra or saved Bundle.
     */
    public static final Creator<CustomerServiceHitTestResult> CREATOR = new Creator<CustomerServiceHitTestResult>() {
        @Override
        public CustomerServiceHitTestResult createFromParcel(Parcel in) {
            return new CustomerServiceHitTestResult(in);
        }

        @Override
        public CustomerServiceHitTestResult[] newArray(int size) {
            return new CustomerServiceHitTestResult[size];
        }
    };

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The int must come before the string to match the read order in the Parcel constructor.
        dest.writeInt(this.mType);
        dest.writeString(this.mExtra);
    }

    public CustomerServiceHitTestResult(Parcel in) {
        this.mType = in.readInt();
        this.mExtra = in.readString();
    }
}
