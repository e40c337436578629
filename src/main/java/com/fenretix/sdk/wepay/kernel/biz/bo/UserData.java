/*
 * Immutable holder of four user strings that can be passed between Android components through a
 * Parcel and duplicated through the CopyUtils property-map mechanism. copy() and copy(UserData)
 * both turn a UserData into a property map and pass it to copy(Map), which asks CopyUtils to build
 * the result. The CopyField index on each field matches the constructor parameter with the same
 * index, which lets CopyUtils rebuild an instance through the CopyUniqueConstructor constructor.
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

public final class UserData implements Parcelable, Copy<UserData> {

    /**
     * Shared placeholder built by the private constructor, so every field holds the
     * StringX.empty() value instead of null.
     */
    public static final UserData NULLABLE = new UserData();

    public static final Creator<UserData> CREATOR = new Creator<UserData>() {
        public UserData createFromParcel(Parcel parcel) {
            return new UserData(parcel);
        }

        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };

    /**
     * Indexes 0 to 3 must stay in step with the parameter indexes of the annotated constructor;
     * changing one without the other breaks copying.
     */
    @CopyField(0)
    private final String realName;

    @CopyField(1)
    private final String mobileDesc;

    @CopyField(2)
    private final String idCardNoDesc;

    @CopyField(3)
    private final String phoneNumber;

    @CopyUniqueConstructor
    public UserData(
            @CopyField(0) String realName,
            @CopyField(1) String mobileDesc,
            @CopyField(2) String idCardNoDesc,
            @CopyField(3) String phoneNumber
    ) {
        this.realName = realName;
        this.mobileDesc = mobileDesc;
        this.idCardNoDesc = idCardNoDesc;
        this.phoneNumber = phoneNumber;
    }

    private UserData() {
        this.realName = StringX.empty();
        this.mobileDesc = StringX.empty();
        this.idCardNoDesc = StringX.empty();
        this.phoneNumber = StringX.empty();
    }

    @Override
    public UserData copy(UserData source) {
        // Converts the source to a property map and copies with it; any exception is printed and
        // the method returns null, so callers must check for null.
        try {
            return copy(CopyUtils.toProps(source));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public UserData copy() {
        return copy(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getIdCardNoDesc() {
        return idCardNoDesc;
    }

    public String getMobileDesc() {
        return mobileDesc;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getRealName() {
        return realName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings are written in a fixed order that the Parcel constructor reads back in the same
        // order; reorder both together or fields land in the wrong slots.
        dest.writeString(this.realName);
        dest.writeString(this.mobileDesc);
        dest.writeString(this.idCardNoDesc);
        dest.writeString(this.phoneNumber);
    }

    public UserData(Parcel parcel) {
        this.realName = parcel.readString();
        this.mobileDesc = parcel.readString();
        this.idCardNoDesc = parcel.readString();
        this.phoneNumber = parcel.readString();
    }

    @Override
    public UserData copy(Map<String, ?> props) {
        try {
            // The result is produced by CopyUtils from this instance and the given properties; a
            // failure is printed and yields null.
            return CopyUtils.copy(this, props);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
