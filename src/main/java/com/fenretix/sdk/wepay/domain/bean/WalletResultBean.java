package com.fenretix.sdk.wepay.domain.bean;

/**
 * The wallet's owner as the server shows it, masked: name, mobile and id card number.
 */
public class WalletResultBean extends ResultBean<WalletResultBean> {

    private final String nameDesc;
    private final String mobileDesc;
    private final String idCardNoDesc;

    public WalletResultBean(ResultBean<WalletResultBean> resultBean, String nameDesc, String mobileDesc, String idCardNoDesc) {
        super(resultBean);
        this.nameDesc = nameDesc;
        this.mobileDesc = mobileDesc;
        this.idCardNoDesc = idCardNoDesc;
    }

    public String getNameDesc() {
        return nameDesc;
    }

    public String getMobileDesc() {
        return mobileDesc;
    }

    public String getIdCardNoDesc() {
        return idCardNoDesc;
    }
}
