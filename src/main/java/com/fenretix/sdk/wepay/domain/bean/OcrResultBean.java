/*
 * Holds the fields returned by card recognition. These cover bank card data (card number, bin
 * number, bank name, card type) and identity card data (name, number, address, birthday, sex,
 * nation, issuing authority, validity), plus the request status. It extends ResultBean, whose
 * state comes from an existing ResultBean in the main constructor and from the front of the Parcel
 * in the other. All fields are final and set once. writeToParcel writes the ResultBean part first
 * and then these fields in the same order the Parcel constructor reads them.
 */
package com.fenretix.sdk.wepay.domain.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 识别银行卡结果信息
 *
 */
public final class OcrResultBean extends ResultBean<OcrResultBean> {

    /**
     * 地址
     */
    private final String address;

    /**
     * 银行卡号
     */
    private final String bankCardNumber;

    /**
     * 银行卡bin号
     */
    private final String bankIdentificationNumber;

    /**
     * 银行名称
     */
    private final String bankName;

    /**
     * 生日
     */
    private final String birthday;

    /**
     * 姓名
     */
    private final String cardName;

    /**
     * 银行卡类型
     */
    private final CardType cardType;

    /**
     * 身份证号
     */
    private final String idCardNumber;

    /**
     * 签发机关
     */
    private final String issue;

    /**
     * 民族
     */
    private final String nation;

    /**
     * OCR请求状态
     */
    private final NetworkApiStatus orderStatus;

    /**
     * 有效期
     */
    private final String period;

    /**
     * 性别
     */
    private final String sex;

    public String getAddress() {
        return address;
    }

    public String getBankCardNumber() {
        return bankCardNumber;
    }

    public String getBankIdentificationNumber() {
        return bankIdentificationNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCardName() {
        return cardName;
    }

    public CardType getCardType() {
        return cardType;
    }

    public String getIdCardNumber() {
        return idCardNumber;
    }

    public String getIssue() {
        return issue;
    }

    public String getNation() {
        return nation;
    }

    public NetworkApiStatus getOrderStatus() {
        return orderStatus;
    }

    public String getPeriod() {
        return period;
    }

    public String getSex() {
        return sex;
    }

    /**
     * Copies the shared result state from resultBean through the super constructor, then stores
     * each recognition field as given; no field is checked for null or emptiness.
     */
    public OcrResultBean(ResultBean<OcrResultBean> resultBean, String address, String bankCardNumber, String bankIdentificationNumber, String bankName, String birthday, String cardName, CardType cardType, String idCardNumber, String issue, String nation, NetworkApiStatus orderStatus, String period, String sex) {
        super(resultBean);
        this.address = address;
        this.bankCardNumber = bankCardNumber;
        this.bankIdentificationNumber = bankIdentificationNumber;
        this.bankName = bankName;
        this.birthday = birthday;
        this.cardName = cardName;
        this.cardType = cardType;
        this.idCardNumber = idCardNumber;
        this.issue = issue;
        this.nation = nation;
        this.orderStatus = orderStatus;
        this.period = period;
        this.sex = sex;
    }

    public OcrResultBean(Parcel in) {
        // The parent reads its part of the Parcel first, so the reads below only line up while
        // ResultBean reads exactly what its writeToParcel writes.
        super(in);

        address = in.readString();
        bankCardNumber = in.readString();
        bankIdentificationNumber = in.readString();
        bankName = in.readString();
        birthday = in.readString();
        cardName = in.readString();
        // cardType and orderStatus are nested parcelables read with their own class loaders;
        // orderStatus arrives as a NetworkApiStatus constant decoded from its ordinal.
        cardType = in.readParcelable(CardType.class.getClassLoader());
        idCardNumber = in.readString();
        issue = in.readString();
        nation = in.readString();
        orderStatus = in.readParcelable(NetworkApiStatus.class.getClassLoader());
        period = in.readString();
        sex = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the ResultBean part before the subclass fields, matching the super(in) call at
        // the start of the Parcel constructor.
        super.writeToParcel(dest, flags);

        // The write order from address through sex must equal the read order in the Parcel
        // constructor; swapping two string writes would silently swap those values on read.
        dest.writeString(address);
        dest.writeString(bankCardNumber);
        dest.writeString(bankIdentificationNumber);
        dest.writeString(bankName);
        dest.writeString(birthday);
        dest.writeString(cardName);
        dest.writeParcelable(cardType, flags);
        dest.writeString(idCardNumber);
        dest.writeString(issue);
        dest.writeString(nation);
        dest.writeParcelable(orderStatus, flags);
        dest.writeString(period);
        dest.writeString(sex);
    }

    /**
     * Rebuilds through the Parcel constructor, so one read covers both the parent part and this
     * class's fields.
     */
    public static final Creator<OcrResultBean> CREATOR = new Creator<OcrResultBean>() {
        @Override
        public OcrResultBean createFromParcel(Parcel in) {
            return new OcrResultBean(in);
        }

        @Override
        public OcrResultBean[] newArray(int size) {
            return new OcrResultBean[size];
        }
    };
}
