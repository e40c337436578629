/*
 * Groups the secondary data of one payment invocation into one immutable Parcelable value nested
 * inside EvokeData: payment account, user, wallet safety, current payment, agreement result and an
 * Intent of extras. The no-argument constructor fills the five bean fields with the NULLABLE
 * instances of their types and creates a fresh Intent, so unset parts share those placeholders.
 * Copies go through CopyUtils property maps, the same way as in the other data holders.
 */
package com.fenretix.sdk.wepay.kernel.biz.bo;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenretix.sdk.wepay.domain.bean.AgreementResultBean;
import com.fenretix.sdk.wepay.domain.bean.WalletSafetyBean;
import com.fenretix.utils.clone.Copy;
import com.fenretix.utils.clone.CopyField;
import com.fenretix.utils.clone.CopyUniqueConstructor;
import com.fenretix.utils.clone.CopyUtils;

import java.util.Map;

@SuppressWarnings("all")
public final class EvokePlusData implements Parcelable, Copy<EvokePlusData> {

    /**
     * Gives a new holder on each call, though its five bean fields point at the shared NULLABLE
     * placeholders; only the Intent is new.
     */
    public static EvokePlusData nullable() {
        return new EvokePlusData();
    }

    @CopyField(0x00)
    private final PaymentAccountData paymentAccountData;

    @CopyField(0x01)
    private final UserData userData;

    @CopyField(0x02)
    private final WalletSafetyBean walletSafe;

    @CopyField(0x03)
    private final CurrentPaymentData currentPaymentData;

    @CopyField(0x04)
    private final AgreementResultBean agreementResultBean;

    @CopyField(0x05)
    private final Intent extras;

    public EvokePlusData() {
        this.paymentAccountData = PaymentAccountData.NULLABLE;
        this.userData = UserData.NULLABLE;
        this.walletSafe = WalletSafetyBean.NULLABLE;
        this.currentPaymentData = CurrentPaymentData.NULLABLE;
        this.agreementResultBean = AgreementResultBean.NULLABLE;
        // A new Intent per instance, so extras put into one default holder's Intent do not show up
        // in another one built the same way.
        this.extras = new Intent();
    }

    @CopyUniqueConstructor
    public EvokePlusData(
            @CopyField(0x00) final PaymentAccountData paymentAccountData,
            @CopyField(0x01) final UserData userData,
            @CopyField(0x02) final WalletSafetyBean walletSafe,
            @CopyField(0x03) final CurrentPaymentData currentPaymentData,
            @CopyField(0x04) final AgreementResultBean agreementResultBean,
            @CopyField(0x05) final Intent extras
    ) {
        this.paymentAccountData = paymentAccountData;
        this.userData = userData;
        this.walletSafe = walletSafe;
        this.currentPaymentData = currentPaymentData;
        this.agreementResultBean = agreementResultBean;
        // Stores each argument as given; extras may be null here, and after unparcelling, which
        // getExtras covers.
        this.extras = extras;
    }

    @Override
    public EvokePlusData copy() {
        return copy(this);
    }

    public AgreementResultBean getAgreementResultBean() {
        return agreementResultBean;
    }

    public CurrentPaymentData getCurrentPaymentData() {
        return currentPaymentData;
    }

    /**
     * 返回的Intent永远不为空，
     * 字段为空时返回一个新的空Intent对象。可防止NPE
     */
    public Intent getExtras() {
        // The fallback Intent is not stored in the field, so anything put into it is lost and the
        // next call returns another empty one.
        return extras == null ? new Intent() : extras;
    }

    public PaymentAccountData getPaymentAccountData() {
        return paymentAccountData;
    }

    public UserData getUserBO() {
        return userData;
    }

    public WalletSafetyBean getWalletSafe() {
        return walletSafe;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nested value is written with its class through writeParcelable, the Intent
        // included, and read back in this same order by the Parcel constructor.
        dest.writeParcelable(this.paymentAccountData, flags);
        dest.writeParcelable(this.userData, flags);
        dest.writeParcelable(this.walletSafe, flags);
        dest.writeParcelable(this.currentPaymentData, flags);
        dest.writeParcelable(this.agreementResultBean, flags);
        dest.writeParcelable(this.extras, flags);
    }

    public EvokePlusData(Parcel in) {
        // Mirrors writeToParcel; each readParcelable gets the class loader of the expected type.
        this.paymentAccountData = in.readParcelable(PaymentAccountData.class.getClassLoader());
        this.userData = in.readParcelable(UserData.class.getClassLoader());
        this.walletSafe = in.readParcelable(WalletSafetyBean.class.getClassLoader());
        this.currentPaymentData = in.readParcelable(CurrentPaymentData.class.getClassLoader());
        this.agreementResultBean = in.readParcelable(AgreementResultBean.class.getClassLoader());
        this.extras = in.readParcelable(Intent.class.getClassLoader());
    }

    public static final Parcelable.Creator<EvokePlusData> CREATOR = new Parcelable.Creator<EvokePlusData>() {
        @Override
        public EvokePlusData createFromParcel(Parcel source) {
            return new EvokePlusData(source);
        }

        @Override
        public EvokePlusData[] newArray(int size) {
            return new EvokePlusData[size];
        }
    };

    //region Copy

    @Override
    public EvokePlusData copy(EvokePlusData origin) {
        try {
            // Flattens origin into a property map and delegates to copy(Map); any exception is
            // printed and the result is null.
            return copy(CopyUtils.toProps(origin));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public EvokePlusData copy(Map<String, ?> props) {
        // Returns null when the copy fails
        try {
            // Exceptions from CopyUtils are printed with their stack trace and not rethrown.
            return CopyUtils.copy(this, props);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //endregion
}
