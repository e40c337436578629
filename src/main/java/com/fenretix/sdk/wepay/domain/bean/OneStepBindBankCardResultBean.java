/*
 * Carries the outcome of a one-step bank card binding. It holds the bound card id, whether a
 * redirect is needed along with the redirect URL and callback URL, and the binding status. It
 * extends ResultBean and takes the shared result state either from another ResultBean or from the
 * front of a Parcel. Fields are final and are parcelled in one fixed order, with the boolean
 * stored as a byte.
 */
package com.fenretix.sdk.wepay.domain.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class OneStepBindBankCardResultBean extends ResultBean<OneStepBindBankCardResultBean> {

    /**
     * String key whose value is this class's fully qualified name.
     */
    public static final String KEY_BEAN = "com.fenretix.sdk.wepay.domain.bean.OneStepBindBankCardResultBean";

    /**
     * 绑定银行卡的ID
     */
    private final String bindCardId;


    private final boolean needRedirect;
    /**
     * 绑卡跳转的url
     */
    private final String bindCardRedirectUrl;

    /**
     * 绑卡状态
     */
    private final NetworkApiStatus bindStatus;

    /**
     * 绑卡跳转回调的url
     */
    private final String callbackUrl;

    public OneStepBindBankCardResultBean(
            ResultBean<OneStepBindBankCardResultBean> resultBean,
            String bindCardId,
            boolean needRedirect,
            String bindCardRedirectUrl,
            NetworkApiStatus bindStatus,
            String callbackUrl
    ) {
        // Takes the shared result state from resultBean; the binding fields are stored as given,
        // with no null checks.
        super(resultBean);
        this.bindCardId = bindCardId;
        this.needRedirect = needRedirect;
        this.bindCardRedirectUrl = bindCardRedirectUrl;
        this.bindStatus = bindStatus;
        this.callbackUrl = callbackUrl;
    }

    public OneStepBindBankCardResultBean(Parcel in) {
        super(in);

        bindCardId = in.readString();
        // needRedirect is stored as one byte, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        needRedirect = in.readByte() != 0;
        bindCardRedirectUrl = in.readString();
        // bindStatus is rebuilt from its ordinal through NetworkApiStatus.CREATOR.
        bindStatus = in.readParcelable(NetworkApiStatus.class.getClassLoader());
        callbackUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The ResultBean part is written first, mirroring super(in), and the five subclass fields
        // follow in the order the Parcel constructor reads them.
        super.writeToParcel(dest, flags);

        dest.writeString(bindCardId);
        dest.writeByte((byte) (needRedirect ? 1 : 0));
        dest.writeString(bindCardRedirectUrl);
        dest.writeParcelable(bindStatus, flags);
        dest.writeString(callbackUrl);
    }

    public static final Creator<OneStepBindBankCardResultBean> CREATOR = new Creator<OneStepBindBankCardResultBean>() {
        @Override
        public OneStepBindBankCardResultBean createFromParcel(Parcel in) {
            return new OneStepBindBankCardResultBean(in);
        }

        @Override
        public OneStepBindBankCardResultBean[] newArray(int size) {
            return new OneStepBindBankCardResultBean[size];
        }
    };

    public String getBindCardId() {
        return bindCardId;
    }

    public boolean isNeedRedirect() {
        return needRedirect;
    }

    public String getBindCardRedirectUrl() {
        return bindCardRedirectUrl;
    }

    public NetworkApiStatus getBindStatus() {
        return bindStatus;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }
}
