/*
 * Holds, as an immutable value, the state of one payment in progress: the chosen payment model,
 * the entered and original password, the bound card's id, number and phone, a captcha id, product
 * and third-party order info, a subsidy note and several flags. Instances cross Android component
 * boundaries as Parcelables. For that, writeToParcel and the Parcel constructor must handle the
 * fields in the same order. Instances are changed only by building new ones through the Copy
 * methods, which route the values through CopyUtils as a property map. NULLABLE is one shared
 * instance filled with empty strings and fixed defaults in place of nulls.
 */
package com.fenretix.sdk.wepay.kernel.biz.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenretix.sdk.wepay.domain.bean.PaymentModel;
import com.fenretix.utils.clone.Copy;
import com.fenretix.utils.clone.CopyField;
import com.fenretix.utils.clone.CopyUniqueConstructor;
import com.fenretix.utils.clone.CopyUtils;
import com.fenretix.utils.extentions.StringX;

import java.util.Map;

@SuppressWarnings("all")
public final class CurrentPaymentData implements Parcelable, Copy<CurrentPaymentData> {

    /**
     * One instance shared by every caller, built by the private constructor; all fields are final,
     * so no caller can reassign its values.
     */
    public static final CurrentPaymentData NULLABLE = new CurrentPaymentData();

    //当前选中的支付方式
    @CopyField(0x00)
    private final PaymentModel payType;
    //本次支付的密码
    @CopyField(0x01)
    private final String password;
    //本次支付的原始密码
    @CopyField(0x02)
    private final String originPassword;
    //本次选中卡的绑卡编号
    @CopyField(0x03)
    private final String bindCardId;
    //本次选中卡的银行卡号
    @CopyField(0x04)
    private final String bindCardBankNumber;
    //本次支付验证码编号
    @CopyField(0x05)
    private final String kaptchaId;
    //本次支付的卡的绑定手机号
    @CopyField(0x06)
    private final String bindCardPhone;
    //本次支付的商品信息
    @CopyField(0x07)
    private final String productInfo;
    //第三方App支付的订单信息
    @CopyField(0x08)
    private final String appPayOrderInfo;
    //是否启用cvv发送
    @CopyField(0x09)
    private final boolean bindCardCvv;
    //是否允许支付 信用卡
    @CopyField(0x0A)
    private final boolean allowCredit;
    //绑卡状态
    @CopyField(0x0B)
    private final BindCardStatus bindCardStatus;
    //补助信息
    @CopyField(0x0C)
    private final String subsidyTips;
    //是否使用默认的手机号码
    @CopyField(0x0D)
    private final boolean defaultPhoneNumber;


    /**
     * The CopyUniqueConstructor marker singles out this constructor among the three; it takes one
     * argument per field, in CopyField index order from 0x00 to 0x0D, and stores each as given.
     */
    @CopyUniqueConstructor
    public CurrentPaymentData(
            @CopyField(0x00) final PaymentModel payType,
            @CopyField(0x01) final String password,
            @CopyField(0x02) final String originPassword,
            @CopyField(0x03) final String bindCardId,
            @CopyField(0x04) final String bindCardBankNumber,
            @CopyField(0x05) final String kaptchaId,
            @CopyField(0x06) final String bindCardPhone,
            @CopyField(0x07) final String productInfo,
            @CopyField(0x08) final String appPayOrderInfo,
            @CopyField(0x09) final boolean bindCardCvv,
            @CopyField(0x0A) final boolean allowCredit,
            @CopyField(0x0B) final BindCardStatus bindCardStatus,
            @CopyField(0x0C) final String subsidyTips,
            @CopyField(0X0D) final Boolean defaultPhoneNumber
    ) {
        this.payType = payType;
        this.password = password;
        this.originPassword = originPassword;
        this.bindCardId = bindCardId;
        this.bindCardBankNumber = bindCardBankNumber;
        this.kaptchaId = kaptchaId;
        this.bindCardPhone = bindCardPhone;
        this.productInfo = productInfo;
        this.appPayOrderInfo = appPayOrderInfo;
        this.bindCardCvv = bindCardCvv;
        this.allowCredit = allowCredit;
        this.bindCardStatus = bindCardStatus;
        this.subsidyTips = subsidyTips;
        // defaultPhoneNumber arrives as a boxed Boolean and is unboxed into the primitive field,
        // so the argument must not be null or this assignment throws NullPointerException.
        this.defaultPhoneNumber = defaultPhoneNumber;
    }

    /**
     * Placeholder values: BALANCE as the pay type, StringX empty strings for every text field,
     * UNKNOWN card status, both card flags off and defaultPhoneNumber on.
     */
    private CurrentPaymentData() {
        /* NULLABLE Construct */
        this.payType = PaymentModel.BALANCE;
        this.password = StringX.empty();
        this.originPassword = StringX.empty();
        this.bindCardId = StringX.empty();
        this.bindCardBankNumber = StringX.empty();
        this.kaptchaId = StringX.empty();
        this.bindCardPhone = StringX.empty();
        this.productInfo = StringX.empty();
        this.appPayOrderInfo = StringX.empty();
        this.bindCardCvv = false;
        this.allowCredit = false;
        this.bindCardStatus = BindCardStatus.UNKNOWN;
        this.subsidyTips = StringX.empty();
        this.defaultPhoneNumber = true;
    }

    @Override
    public CurrentPaymentData copy() {
        // Passes itself as the origin, so the result is a new instance carrying the same field
        // values, or null if CopyUtils throws.
        return copy(this);
    }

    public String getAppPayOrderInfo() {
        return appPayOrderInfo;
    }

    public String getBindCardBankNumber() {
        return bindCardBankNumber;
    }

    public String getBindCardId() {
        return bindCardId;
    }

    public String getBindCardPhone() {
        return bindCardPhone;
    }

    public BindCardStatus getBindCardStatus() {
        return bindCardStatus;
    }

    public String getKaptchaId() {
        return kaptchaId;
    }

    public String getOriginPassword() {
        return originPassword;
    }

    public String getPassword() {
        return password;
    }

    public PaymentModel getPayType() {
        return payType;
    }

    public String getProductInfo() {
        return productInfo;
    }

    public boolean isAllowCredit() {
        return allowCredit;
    }

    public boolean isBindCardCvv() {
        return bindCardCvv;
    }

    public String getSubsidyTips() {
        return subsidyTips;
    }

    public boolean isDefaultPhoneNumber() {
        return defaultPhoneNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the parcel layout; the Parcel constructor reads the same
        // fields in the same order, so moving or adding a write without the matching read shifts
        // every later field.
        dest.writeParcelable(this.payType, flags);
        dest.writeString(this.password);
        dest.writeString(this.originPassword);
        dest.writeString(this.bindCardId);
        dest.writeString(this.bindCardBankNumber);
        dest.writeString(this.kaptchaId);
        dest.writeString(this.bindCardPhone);
        dest.writeString(this.productInfo);
        dest.writeString(this.appPayOrderInfo);
        // Booleans go out as one byte, 1 for true and 0 for false, and are read back as true for
        // any nonzero byte.
        dest.writeByte((byte) (this.bindCardCvv ? 1 : 0));
        dest.writeByte((byte) (this.allowCredit ? 1 : 0));
        dest.writeParcelable(this.bindCardStatus, flags);
        dest.writeString(this.subsidyTips);
        dest.writeByte((byte) (this.defaultPhoneNumber ? 1 : 0));
    }

    public CurrentPaymentData(Parcel in) {
        // Mirrors writeToParcel step for step; the class loaders passed to readParcelable let it
        // find PaymentModel and BindCardStatus while unparcelling.
        this.payType = in.readParcelable(PaymentModel.class.getClassLoader());
        this.password = in.readString();
        this.originPassword = in.readString();
        this.bindCardId = in.readString();
        this.bindCardBankNumber = in.readString();
        this.kaptchaId = in.readString();
        this.bindCardPhone = in.readString();
        this.productInfo = in.readString();
        this.appPayOrderInfo = in.readString();
        this.bindCardCvv = in.readByte() != 0;
        this.allowCredit = in.readByte() != 0;
        this.bindCardStatus = in.readParcelable(BindCardStatus.class.getClassLoader());
        this.subsidyTips = in.readString();
        this.defaultPhoneNumber = in.readByte() != 0;
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the Parcel constructor;
     * newArray only allocates an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<CurrentPaymentData> CREATOR = new Parcelable.Creator<CurrentPaymentData>() {
        @Override
        public CurrentPaymentData createFromParcel(Parcel source) {
            return new CurrentPaymentData(source);
        }

        @Override
        public CurrentPaymentData[] newArray(int size) {
            return new CurrentPaymentData[size];
        }
    };

    //region Copy

    @Override
    public CurrentPaymentData copy(CurrentPaymentData origin) {
        try {
            // Flattens origin into a property map and hands it to copy(Map); any exception is
            // printed and swallowed, and the caller gets null.
            return copy(CopyUtils.toProps(origin));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public CurrentPaymentData copy(Map<String, ?> props) {
        // Returns null when the copy fails
        try {
            // Passes this instance together with props to CopyUtils, which builds the result;
            // exceptions are printed with their stack trace instead of being rethrown.
            return CopyUtils.copy(this, props);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //endregion
}
