package com.fenretix.sdk.wepay.domain.bean;

/**
 * The real-name data of the wallet, masked.
 */
public class UserInfoResultBean extends ResultBean<UserInfoResultBean> {
    private final String nameDesc;
    private final String idCardNoDesc;
    private final String idCardType;
    private final String idCardValidity;
    private final String nationality;
    private final String idCardPicStatus;

    public UserInfoResultBean(ResultBean<UserInfoResultBean> resultBean, String nameDesc, String idCardNoDesc, String idCardType, String idCardValidity, String nationality, String idCardPicStatus) {
        super(resultBean);
        this.nameDesc = nameDesc;
        this.idCardNoDesc = idCardNoDesc;
        this.idCardType = idCardType;
        this.idCardValidity = idCardValidity;
        this.nationality = nationality;
        this.idCardPicStatus = idCardPicStatus;
    }

    public String getNameDesc() {
        return nameDesc;
    }

    public String getIdCardNoDesc() {
        return idCardNoDesc;
    }

    public String getIdCardType() {
        return idCardType;
    }

    public String getIdCardValidity() {
        return idCardValidity;
    }

    public String getNationality() {
        return nationality;
    }

    public String getIdCardPicStatus() {
        return idCardPicStatus;
    }
}
