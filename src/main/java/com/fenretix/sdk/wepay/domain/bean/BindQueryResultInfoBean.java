package com.fenretix.sdk.wepay.domain.bean;

/**
 * How a card binding ended.
 */
public class BindQueryResultInfoBean extends ResultBean<BindQueryResultInfoBean> {
    private final String bindCardId;
    private final String bankName;
    private final String cardTypeDesc;
    private final NetworkApiStatus bindStatus;
    private final String token;

    public BindQueryResultInfoBean(ResultBean<BindQueryResultInfoBean> resultBean, String bindCardId, String bankName, String cardTypeDesc, NetworkApiStatus bindStatus, String token) {
        super(resultBean);
        this.bindCardId = bindCardId;
        this.bankName = bankName;
        this.cardTypeDesc = cardTypeDesc;
        this.bindStatus = bindStatus;
        this.token = token;
    }

    public String getBindCardId() {
        return bindCardId;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCardTypeDesc() {
        return cardTypeDesc;
    }

    public NetworkApiStatus getBindStatus() {
        return bindStatus;
    }

    public String getToken() {
        return token;
    }
}
