/*
 * Holds the account side of a payment as an immutable Parcelable value: total amount and balance,
 * each as two strings, whether only balance may be used, the fee, the bound cards, the payment
 * model and a location-permission flag. NULLABLE is a shared placeholder with empty strings, zero
 * fee, an empty card list and the ALL model. writeToParcel and the Parcel constructor share one
 * fixed field order. New instances with changed fields come from the Copy methods through
 * CopyUtils property maps.
 */
package com.fenretix.sdk.wepay.kernel.biz.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.domain.bean.PaymentModel;
import com.fenretix.utils.clone.Copy;
import com.fenretix.utils.clone.CopyField;
import com.fenretix.utils.clone.CopyUniqueConstructor;
import com.fenretix.utils.clone.CopyUtils;
import com.fenretix.utils.extentions.StringX;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@SuppressWarnings("all")
public final class PaymentAccountData implements Parcelable, Copy<PaymentAccountData> {

    /**
     * Built once by the private constructor and shared by every caller.
     */
    public static final PaymentAccountData NULLABLE = new PaymentAccountData();

    // 总支付金额
    @CopyField(0x00)
    private final String amount;
    // 总支付金额
    @CopyField(0x01)
    private final String amountValue;
    // 余额
    @CopyField(0x02)
    private final String balance;
    // 余额
    @CopyField(0x03)
    private final String balanceValue;
    // 是否仅支持余额
    @CopyField(0x04)
    private final boolean onlySupportBalance;
    // 手续费
    @CopyField(0x05)
    private final double feeAmount;
    //已绑定卡列表
    @CopyField(0x06)
    private final List<CardBean> cardList;
    //本次支付 的授权模式
    @CopyField(0x07)
    private final PaymentModel paymentModel;
    //定位权限
    @CopyField(0x08)
    private final boolean locationPerm;


    /**
     * Constructor picked by the CopyUniqueConstructor marker, one parameter per field in CopyField
     * order, 0x00 to 0x08.
     */
    @CopyUniqueConstructor
    public PaymentAccountData(
            @CopyField(0x00) final String amount,
            @CopyField(0x01) final String amountValue,
            @CopyField(0x02) final String balance,
            @CopyField(0x03) final String balanceValue,
            @CopyField(0x04) final boolean onlySupportBalance,
            @CopyField(0x05) final double feeAmount,
            @CopyField(0x06) final List<CardBean> cardList,
            @CopyField(0x07) final PaymentModel paymentModel,
            @CopyField(0x08) final boolean locationPerm
    ) {
        this.amount = amount;
        this.amountValue = amountValue;
        this.balance = balance;
        this.balanceValue = balanceValue;
        this.onlySupportBalance = onlySupportBalance;
        this.feeAmount = feeAmount;
        // The list is stored as given, not copied, so the holder shares it with the caller and
        // later changes to that list show up here.
        this.cardList = cardList;
        this.paymentModel = paymentModel;
        this.locationPerm = locationPerm;
    }

    private PaymentAccountData() {
        /* NULLABLE Construct */
        this.amount = StringX.empty();
        this.amountValue = StringX.empty();
        this.balance = StringX.empty();
        this.balanceValue = StringX.empty();
        this.onlySupportBalance = false;
        // The float literal 0.0f widens to the double 0.0.
        this.feeAmount = 0.0f;
        // Collections.emptyList is immutable, so adding cards to NULLABLE's list throws
        // UnsupportedOperationException.
        this.cardList = Collections.emptyList();
        // ALL as the placeholder model, where the CurrentPaymentData placeholder uses BALANCE.
        this.paymentModel = PaymentModel.ALL;
        this.locationPerm = false;
    }

    @Override
    public PaymentAccountData copy() {
        return copy(this);
    }

    public String getAmount() {
        return amount;
    }

    public String getAmountValue() {
        return amountValue;
    }

    public String getBalance() {
        return balance;
    }

    public String getBalanceValue() {
        return balanceValue;
    }

    public List<CardBean> getCardList() {
        return cardList;
    }

    public double getFeeAmount() {
        return feeAmount;
    }

    public PaymentModel getPaymentModel() {
        return paymentModel;
    }

    public boolean isLocationPerm() {
        return locationPerm;
    }

    public boolean isOnlySupportBalance() {
        return onlySupportBalance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the parcel layout, read back field by field in the same order by the
        // Parcel constructor; the fee travels as a full double.
        dest.writeString(this.amount);
        dest.writeString(this.amountValue);
        dest.writeString(this.balance);
        dest.writeString(this.balanceValue);
        dest.writeByte((byte) (this.onlySupportBalance ? 1 : 0));
        dest.writeDouble(this.feeAmount);
        // writeTypedList writes the size and then each CardBean without its class name, so the
        // read side must use CardBean.CREATOR.
        dest.writeTypedList(this.cardList);
        dest.writeParcelable(this.paymentModel, flags);
        dest.writeByte((byte) (this.locationPerm ? 1 : 0));
    }

    public PaymentAccountData(Parcel in) {
        this.amount = in.readString();
        this.amountValue = in.readString();
        this.balance = in.readString();
        this.balanceValue = in.readString();
        this.onlySupportBalance = in.readByte() != 0;
        this.feeAmount = in.readDouble();
        // The list comes back as a new ArrayList built through CardBean.CREATOR, not the list that
        // was written.
        this.cardList = in.createTypedArrayList(CardBean.CREATOR);
        this.paymentModel = in.readParcelable(PaymentModel.class.getClassLoader());
        this.locationPerm = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PaymentAccountData> CREATOR = new Parcelable.Creator<PaymentAccountData>() {
        @Override
        public PaymentAccountData createFromParcel(Parcel source) {
            return new PaymentAccountData(source);
        }

        @Override
        public PaymentAccountData[] newArray(int size) {
            return new PaymentAccountData[size];
        }
    };

    //region Copy

    @Override
    public PaymentAccountData copy(PaymentAccountData origin) {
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
    public PaymentAccountData copy(Map<String, ?> props) {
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
