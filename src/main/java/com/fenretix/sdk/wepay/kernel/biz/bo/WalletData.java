/*
 * Immutable pair of merchant id and wallet id that works as a value key: equals and hashCode both
 * use the two ids, and the two-string equals overload compares against raw ids. Instances travel
 * through a Parcel, reading back in the order they were written. They are duplicated through
 * CopyUtils property maps, with the CopyField indexes tying each field to a constructor parameter.
 */
package com.fenretix.sdk.wepay.kernel.biz.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenretix.utils.clone.Copy;
import com.fenretix.utils.clone.CopyField;
import com.fenretix.utils.clone.CopyUniqueConstructor;
import com.fenretix.utils.clone.CopyUtils;
import com.fenretix.utils.extentions.StringX;

import java.util.Map;
import java.util.Objects;

public class WalletData implements Parcelable, Copy<WalletData> {

    /**
     * Placeholder whose ids are both StringX.empty(); since equality is by value, any pair built
     * from the same two ids equals it.
     */
    public static final WalletData NULLABLE = new WalletData(StringX.empty(), StringX.empty());
    public static final Creator<WalletData> CREATOR = new Creator<WalletData>() {
        public WalletData createFromParcel(Parcel p) {
            return new WalletData(p);
        }

        public WalletData[] newArray(int size) {
            return new WalletData[size];
        }
    };

    /**
     * Index 0 and 1 must match the annotated constructor's parameter indexes for CopyUtils to
     * rebuild the object.
     */
    @CopyField(0)
    private final transient String merchantId;

    @CopyField(1)
    private final transient String walletId;


    @CopyUniqueConstructor
    public WalletData(@CopyField(0) String merchantId,
                      @CopyField(1) String walletId) {
        this.merchantId = merchantId;
        this.walletId = walletId;
    }

    public WalletData(Parcel p) {
        // Reads merchantId then walletId, the same order writeToParcel uses.
        merchantId = p.readString();
        walletId = p.readString();
    }

    @Override
    public WalletData copy(WalletData source) {
        try {
            return copy(CopyUtils.toProps(source));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public WalletData copy() {
        return copy(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean equals(String merchantId, String walletId) {
        // Wraps the raw ids in a temporary instance so the comparison follows equals(Object); null
        // ids match only null ids through Objects.equals.
        return this.equals(new WalletData(merchantId, walletId));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check means an instance of a subclass never equals a plain WalletData,
        // even with the same ids.
        if (o == null || getClass() != o.getClass()) return false;
        WalletData that = (WalletData) o;
        return Objects.equals(this.walletId, that.walletId) && Objects.equals(this.merchantId, that.merchantId);
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getWalletId() {
        return walletId;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal pairs always land in the same hash
        // bucket.
        return Objects.hash(walletId, merchantId);
    }

    @Override
    public String toString() {
        // Produces text such as WalletPair{walletId='w1', merchantId='m1'}.
        return new StringBuilder("WalletPair{")
                .append("walletId='").append(walletId).append('\'')
                .append(", merchantId='").append(merchantId).append('\'')
                .append('}')
                .toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.merchantId);
        dest.writeString(this.walletId);
    }

    @Override
    public WalletData copy(Map<String, ?> props) {
        try {
            // Any exception from CopyUtils is printed and null is returned.
            return CopyUtils.copy(this, props);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
