package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.WalletResultBean;
import com.fenretix.utils.extentions.StringX;

/**
 * The server's answer read into a WalletResultBean.
 */
public class WalletResultEntity extends ResultEntity<WalletResultBean> {
    private final String nameDesc;
    private final String mobileDesc;
    private final String idCardNoDesc;

    public WalletResultEntity(String status, String code, String cause, String nameDesc, String mobileDesc, String idCardNoDesc) {
        super(status, code, cause);
        this.nameDesc = nameDesc;
        this.mobileDesc = mobileDesc;
        this.idCardNoDesc = idCardNoDesc;
    }

    @Override
    public WalletResultBean toBean() {
        return new WalletResultBean(super.toBean(),
                StringX.orEmpty(nameDesc),
                StringX.orEmpty(mobileDesc),
                StringX.orEmpty(idCardNoDesc));
    }
}
