package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.UserInfoResultBean;
import com.fenretix.utils.extentions.StringX;

/**
 * The server's answer read into a UserInfoResultBean.
 */
public class UserInfoResultEntity extends ResultEntity<UserInfoResultBean> {
    private final String nameDesc;
    private final String idCardNoDesc;
    private final String idCardType;
    private final String idCardValidity;
    private final String nationality;
    private final String idCardPicStatus;

    public UserInfoResultEntity(String status, String code, String cause, String nameDesc, String idCardNoDesc, String idCardType, String idCardValidity, String nationality, String idCardPicStatus) {
        super(status, code, cause);
        this.nameDesc = nameDesc;
        this.idCardNoDesc = idCardNoDesc;
        this.idCardType = idCardType;
        this.idCardValidity = idCardValidity;
        this.nationality = nationality;
        this.idCardPicStatus = idCardPicStatus;
    }

    @Override
    public UserInfoResultBean toBean() {
        return new UserInfoResultBean(super.toBean(),
                StringX.orEmpty(nameDesc),
                StringX.orEmpty(idCardNoDesc),
                StringX.orEmpty(idCardType),
                StringX.orEmpty(idCardValidity),
                StringX.orEmpty(nationality),
                StringX.orEmpty(idCardPicStatus));
    }
}
