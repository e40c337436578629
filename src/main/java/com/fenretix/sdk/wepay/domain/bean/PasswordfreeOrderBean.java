/*
 * Holds the order data of a password-free payment: merchant order number, merchant number,
 * diversion merchant number, product description, amount and currency, all as strings. The object
 * is immutable and can be passed on either as Serializable or through Parcel.
 */
package com.fenretix.sdk.wepay.domain.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 订单模型类.
 */
public class PasswordfreeOrderBean implements Serializable, Parcelable {

    /**
     * 商户订单号
     */
    private final String merchantOrderId;

    /**
     * 商户号
     */
    private final String merchantId;

    /**
     * 分流商户号
     */
    private final String diversionMerchantId;

    /**
     * 商品描述
     */
    private final String productInfo;

    /**
     * 支付金额
     */
    private final String amount;

    /**
     * 交易币种
     */
    private final String currency;

    /**
     * The amount is kept as the string given, so no parsing, validation or rounding happens here.
     */
    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDiversionMerchantId() {
        return diversionMerchantId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getMerchantOrderId() {
        return merchantOrderId;
    }

    public String getProductInfo() {
        return productInfo;
    }

    /**
     * Parameters follow a different order from the field declarations: order id, amount, currency,
     * product info, merchant id, diversion merchant id. Both merchant ids are strings, so passing
     * them in swapped order still compiles.
     */
    public PasswordfreeOrderBean(String merchantOrderId, String amount, String currency, String productInfo, String merchantId, String diversionMerchantId) {
        this.merchantOrderId = merchantOrderId;
        this.amount = amount;
        this.currency = currency;
        this.productInfo = productInfo;
        this.merchantId = merchantId;
        this.diversionMerchantId = diversionMerchantId;
    }

    /**
     * Reads fields in the constructor's parameter order, which is also the write order in
     * writeToParcel, not the declaration order.
     */
    public PasswordfreeOrderBean(Parcel in) {
        merchantOrderId = in.readString();
        amount = in.readString();
        currency = in.readString();
        productInfo = in.readString();
        merchantId = in.readString();
        diversionMerchantId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(merchantOrderId);
        dest.writeString(amount);
        dest.writeString(currency);
        dest.writeString(productInfo);
        dest.writeString(merchantId);
        dest.writeString(diversionMerchantId);
    }

    public static final Creator<PasswordfreeOrderBean> CREATOR = new Creator<PasswordfreeOrderBean>() {
        @Override
        public PasswordfreeOrderBean createFromParcel(Parcel in) {
            return new PasswordfreeOrderBean(in);
        }

        @Override
        public PasswordfreeOrderBean[] newArray(int size) {
            return new PasswordfreeOrderBean[size];
        }
    };
}
