package com.fenretix.sdk.wepay.domain.bean;

import android.os.Parcel;

/**
 * State of a card binding.
 */
public class BindCardBean extends ResultBean<BindCardBean> {
    private final String bindCardId;
    private final String bankName;
    private final CardType cardType;
    private final String cardTypeDesc;
    private final NetworkApiStatus bindStatus;
    private final String kaptchaId;
    private final String needRedirect;
    private final String bindCardRedirectUrl;
    private final String token;
    private final boolean needKaptcha;

    public BindCardBean(ResultBean<BindCardBean> resultBean, String bindCardId, String bankName, CardType cardType, String cardTypeDesc, NetworkApiStatus bindStatus, String kaptchaId, String needRedirect, String bindCardRedirectUrl, String token, boolean needKaptcha) {
        super(resultBean);
        this.bindCardId = bindCardId;
        this.bankName = bankName;
        this.cardType = cardType;
        this.cardTypeDesc = cardTypeDesc;
        this.bindStatus = bindStatus;
        this.kaptchaId = kaptchaId;
        this.needRedirect = needRedirect;
        this.bindCardRedirectUrl = bindCardRedirectUrl;
        this.token = token;
        this.needKaptcha = needKaptcha;
    }

    public BindCardBean(Parcel in) {
        super(in);
        this.bindCardId = (String) in.readValue(BindCardBean.class.getClassLoader());
        this.bankName = (String) in.readValue(BindCardBean.class.getClassLoader());
        this.cardType = (CardType) in.readValue(BindCardBean.class.getClassLoader());
        this.cardTypeDesc = (String) in.readValue(BindCardBean.class.getClassLoader());
        this.bindStatus = (NetworkApiStatus) in.readValue(BindCardBean.class.getClassLoader());
        this.kaptchaId = (String) in.readValue(BindCardBean.class.getClassLoader());
        this.needRedirect = (String) in.readValue(BindCardBean.class.getClassLoader());
        this.bindCardRedirectUrl = (String) in.readValue(BindCardBean.class.getClassLoader());
        this.token = (String) in.readValue(BindCardBean.class.getClassLoader());
        this.needKaptcha = (Boolean) in.readValue(BindCardBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(this.bindCardId);
        dest.writeValue(this.bankName);
        dest.writeValue(this.cardType);
        dest.writeValue(this.cardTypeDesc);
        dest.writeValue(this.bindStatus);
        dest.writeValue(this.kaptchaId);
        dest.writeValue(this.needRedirect);
        dest.writeValue(this.bindCardRedirectUrl);
        dest.writeValue(this.token);
        dest.writeValue(this.needKaptcha);
    }

    public static final Creator<BindCardBean> CREATOR = new Creator<BindCardBean>() {
        @Override
        public BindCardBean createFromParcel(Parcel in) {
            return new BindCardBean(in);
        }

        @Override
        public BindCardBean[] newArray(int size) {
            return new BindCardBean[size];
        }
    };

    public String getBindCardId() {
        return bindCardId;
    }

    public String getBankName() {
        return bankName;
    }

    public CardType getCardType() {
        return cardType;
    }

    public String getCardTypeDesc() {
        return cardTypeDesc;
    }

    public NetworkApiStatus getBindStatus() {
        return bindStatus;
    }

    public String getKaptchaId() {
        return kaptchaId;
    }

    public String getNeedRedirect() {
        return needRedirect;
    }

    public String getBindCardRedirectUrl() {
        return bindCardRedirectUrl;
    }

    public String getToken() {
        return token;
    }

    public boolean isNeedKaptcha() {
        return needKaptcha;
    }
}
