package com.fenretix.sdk.wepay.domain.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.kernel.biz.paycode.CardColumns;

import java.io.Serializable;
import java.util.Objects;

/**
 * One payment method of the wallet: the balance or a bound bank card, as the server lists it in
 * paymentModeList. Two beans are equal when they name the same method (id and type).
 */
public class CardBean implements Serializable, Parcelable {

    private final String id;
    private final CardType bankCardType;
    private final String bankName;
    private final String bankCardNumberDesc;
    private final String bankCardTypeDesc;
    private final String bankLogoUrl;
    private final String bankLogoBackgroundUrl;
    private final String phoneNumber;
    private final String balance;
    private final String balanceValue;
    private final boolean usable;
    /**
     * The card's bind number in the wallet; the pay code takes its two-digit suffix from it.
     */
    private String walletBindNumber;
    /**
     * Whether the method is ticked in a list on screen; not part of equality.
     */
    private boolean checked;

    public CardBean(String id, CardType bankCardType, String bankName, String bankCardNumberDesc,
                    String bankCardTypeDesc, String bankLogoUrl, String bankLogoBackgroundUrl,
                    String phoneNumber, String balance, String balanceValue, boolean usable) {
        this.id = id;
        this.bankCardType = bankCardType;
        this.bankName = bankName;
        this.bankCardNumberDesc = bankCardNumberDesc;
        this.bankCardTypeDesc = bankCardTypeDesc;
        this.bankLogoUrl = bankLogoUrl;
        this.bankLogoBackgroundUrl = bankLogoBackgroundUrl;
        this.phoneNumber = phoneNumber;
        this.balance = balance;
        this.balanceValue = balanceValue;
        this.usable = usable;
    }

    /**
     * Reads a row of the CARD table.
     */
    public CardBean(Cursor cursor) {
        this(cursor.getString(cursor.getColumnIndexOrThrow(CardColumns.ID.name())),
                toCardType(cursor.getString(cursor.getColumnIndexOrThrow(CardColumns.BANK_CARD_TYPE.name()))),
                cursor.getString(cursor.getColumnIndexOrThrow(CardColumns.BANK_NAME.name())),
                cursor.getString(cursor.getColumnIndexOrThrow(CardColumns.BANK_CARD_NUMBER_DESC.name())),
                cursor.getString(cursor.getColumnIndexOrThrow(CardColumns.BANK_CARD_TYPE_DESC.name())),
                cursor.getString(cursor.getColumnIndexOrThrow(CardColumns.BANK_LOGO_URL.name())),
                cursor.getString(cursor.getColumnIndexOrThrow(CardColumns.BANK_LOGO_BACKGROUND_URL.name())),
                cursor.getString(cursor.getColumnIndexOrThrow(CardColumns.PHONE_NUMBER.name())),
                cursor.getString(cursor.getColumnIndexOrThrow(CardColumns.BALANCE.name())),
                cursor.getString(cursor.getColumnIndexOrThrow(CardColumns.BALANCE_VALUE.name())),
                cursor.getInt(cursor.getColumnIndexOrThrow(CardColumns.USABLE.name())) == 1);
        this.walletBindNumber = cursor.getString(cursor.getColumnIndexOrThrow(CardColumns.WALLET_BIND_NUMBER.name()));
    }

    protected CardBean(Parcel in) {
        this(in.readString(), in.readParcelable(CardType.class.getClassLoader()), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readByte() != 0);
        this.checked = in.readByte() != 0;
        this.walletBindNumber = in.readString();
    }

    private static CardType toCardType(String name) {
        try {
            return CardType.valueOf(name);
        } catch (Exception e) {
            return CardType.NONE;
        }
    }

    /**
     * The values of a new CARD row of the wallet, last used now.
     */
    public ContentValues toContentValuesForNewInsert(String walletId) {
        ContentValues cv = new ContentValues();
        cv.put(CardColumns.ID.name(), id);
        cv.put(CardColumns.WALLET_ID.name(), walletId);
        cv.put(CardColumns.BANK_CARD_TYPE.name(), bankCardType == null ? CardType.NONE.name() : bankCardType.name());
        cv.put(CardColumns.BANK_NAME.name(), bankName);
        cv.put(CardColumns.BANK_CARD_NUMBER_DESC.name(), bankCardNumberDesc);
        cv.put(CardColumns.BANK_LOGO_URL.name(), bankLogoUrl);
        cv.put(CardColumns.PHONE_NUMBER.name(), phoneNumber);
        cv.put(CardColumns.BALANCE.name(), balance);
        cv.put(CardColumns.BALANCE_VALUE.name(), balanceValue);
        cv.put(CardColumns.USABLE.name(), usable ? 1 : 0);
        cv.put(CardColumns.LAST_USE_TIME.name(), System.currentTimeMillis());
        cv.put(CardColumns.BANK_LOGO_BACKGROUND_URL.name(), bankLogoBackgroundUrl);
        cv.put(CardColumns.BANK_CARD_TYPE_DESC.name(), bankCardTypeDesc);
        cv.put(CardColumns.WALLET_BIND_NUMBER.name(), walletBindNumber);
        return cv;
    }

    public String getWalletBindNumber() {
        return walletBindNumber;
    }

    public String getId() {
        return id;
    }

    public CardType getBankCardType() {
        return bankCardType;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankCardNumberDesc() {
        return bankCardNumberDesc;
    }

    public String getBankCardTypeDesc() {
        return bankCardTypeDesc;
    }

    public String getBankLogoUrl() {
        return bankLogoUrl;
    }

    public String getBankLogoBackgroundUrl() {
        return bankLogoBackgroundUrl;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getBalance() {
        return balance;
    }

    public String getBalanceValue() {
        return balanceValue;
    }

    public boolean isUsable() {
        return usable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * The text of the method in a list: "余额(¥balance)" for the balance, else bank name, card kind
     * and the last four digits.
     */
    public String getLabelName(Context context) {
        if (bankCardType == CardType.BALANCE) {
            return "余额(¥" + (TextUtils.isEmpty(balance) ? "0.00" : balance) + ")";
        }
        String kind = bankCardType == CardType.CREDIT_CARD ? context.getString(R.string.wbx_sdk_credit_card1)
                : context.getString(R.string.wbx_sdk_debit_card1);
        String number = bankCardNumberDesc == null ? "" : bankCardNumberDesc;
        String tail = number.length() > 4 ? number.substring(number.length() - 4) : number;
        return (bankName == null ? "" : bankName) + kind + "(" + tail + ")";
    }

    /**
     * As getLabelName(context); offline the balance cannot be used, which the label says.
     */
    public String getLabelName(Context context, boolean isNetworkConnected) {
        String label = getLabelName(context);
        return !isNetworkConnected && bankCardType == CardType.BALANCE ? label + "(需联网)" : label;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CardBean)) return false;
        CardBean cardBean = (CardBean) o;
        return Objects.equals(id, cardBean.id) && bankCardType == cardBean.bankCardType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, bankCardType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(bankCardType, flags);
        dest.writeString(bankName);
        dest.writeString(bankCardNumberDesc);
        dest.writeString(bankCardTypeDesc);
        dest.writeString(bankLogoUrl);
        dest.writeString(bankLogoBackgroundUrl);
        dest.writeString(phoneNumber);
        dest.writeString(balance);
        dest.writeString(balanceValue);
        dest.writeByte((byte) (usable ? 1 : 0));
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeString(walletBindNumber);
    }

    public static final Creator<CardBean> CREATOR = new Creator<CardBean>() {
        @Override
        public CardBean createFromParcel(Parcel in) {
            return new CardBean(in);
        }

        @Override
        public CardBean[] newArray(int size) {
            return new CardBean[size];
        }
    };
}
