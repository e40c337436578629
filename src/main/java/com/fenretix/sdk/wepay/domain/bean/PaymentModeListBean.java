/*
 * Holds the cashier's payment-mode data: a location-permission flag, the pay auth type, the list
 * of available cards and a fixed-mode flag. It supports both Parcel transport and the copy helpers
 * from the clone utilities. The four fields carry @CopyField indices 0 to 3, which mirror the
 * parameters of the @CopyUniqueConstructor constructor, while the base status, code and cause
 * arrive through the @CopySuper parameter. copy() builds a new bean that shares the same list and
 * auth-type references, and the map-based copy goes through CopyUtils.
 */
package com.fenretix.sdk.wepay.domain.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenretix.sdk.wepay.kernel.biz.PayAuthTypeBizProxy;
import com.fenretix.utils.clone.CopyField;
import com.fenretix.utils.clone.CopySuper;
import com.fenretix.utils.clone.CopyUniqueConstructor;
import com.fenretix.utils.clone.CopyUtils;

import java.util.List;
import java.util.Map;

public final class PaymentModeListBean extends ResultBean<PaymentModeListBean> {

    @CopyField(0)
    private final boolean locationPerm;

    @CopyField(1)
    private final PayAuthTypeBizProxy payAuthType;

    @CopyField(2)
    private final List<CardBean> paymentModeList;

    @CopyField(3)
    private final boolean fixedMode;

    public static final Parcelable.Creator<PaymentModeListBean> CREATOR = new Parcelable.Creator<PaymentModeListBean>() {
        @Override
        public PaymentModeListBean createFromParcel(Parcel in) {
            return new PaymentModeListBean(in);
        }

        @Override
        public PaymentModeListBean[] newArray(int size) {
            return new PaymentModeListBean[size];
        }
    };

    /**
     * Reads the base fields first, then the four local fields in the order writeToParcel writes
     * them; payAuthType needs its own class loader to be unparcelled.
     */
    public PaymentModeListBean(Parcel in) {
        super(in);
        this.locationPerm = in.readByte() != 0;
        this.payAuthType = in.readParcelable(PayAuthTypeBizProxy.class.getClassLoader());
        this.paymentModeList = in.createTypedArrayList(CardBean.CREATOR);
        this.fixedMode = in.readByte() != 0;
    }

    /**
     * Shallow copy: status, code and cause come from super.copy(), while the card list and auth
     * type are the same objects as in this bean. A change made to the list through either bean
     * shows up in both.
     */
    @Override
    public PaymentModeListBean copy() {
        return new PaymentModeListBean(super.copy(), locationPerm, payAuthType, paymentModeList, fixedMode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PayAuthTypeBizProxy getPayAuthType() {
        return payAuthType;
    }

    public List<CardBean> getPaymentModeList() {
        return paymentModeList;
    }

    public boolean isFixedMode() {
        return fixedMode;
    }

    public boolean isLocationPerm() {
        return locationPerm;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (locationPerm ? 1 : 0));
        dest.writeParcelable(payAuthType, flags);
        dest.writeTypedList(paymentModeList);
        dest.writeByte((byte) (fixedMode ? 1 : 0));
    }

    @CopyUniqueConstructor
    public PaymentModeListBean(@CopySuper ResultBean<PaymentModeListBean> resultBean,
                               @CopyField(0) boolean locationPerm,
                               @CopyField(1) PayAuthTypeBizProxy payAuthType,
                               @CopyField(2) List<CardBean> paymentModeList,
                               @CopyField(3) boolean fixedMode) {
        super(resultBean);
        this.locationPerm = locationPerm;
        this.payAuthType = payAuthType;
        this.paymentModeList = paymentModeList;
        this.fixedMode = fixedMode;
    }

    /**
     * Turns the source into a property map with CopyUtils.toProps and applies it through
     * copy(Map). Any exception is printed and null is returned, so callers must check for null.
     */
    @Override
    public PaymentModeListBean copy(PaymentModeListBean source) {
        try {
            return copy(CopyUtils.toProps(source));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public PaymentModeListBean copy(Map<String, ?> source) {
        try {
            return CopyUtils.copy(this, source);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
