package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.BindQueryResultInfoBean;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.utils.extentions.StringX;

/**
 * The server's answer read into a BindQueryResultInfoBean.
 */
public class BindQueryResultInfoEntity extends ResultEntity<BindQueryResultInfoBean> {
    private final String bindCardId;
    private final String bankName;
    private final String cardTypeDesc;
    private final String bindStatus;
    private final String token;

    public BindQueryResultInfoEntity(String status, String code, String cause, String bindCardId, String bankName, String cardTypeDesc, String bindStatus, String token) {
        super(status, code, cause);
        this.bindCardId = bindCardId;
        this.bankName = bankName;
        this.cardTypeDesc = cardTypeDesc;
        this.bindStatus = bindStatus;
        this.token = token;
    }

    @Override
    public BindQueryResultInfoBean toBean() {
        return new BindQueryResultInfoBean(super.toBean(),
                StringX.orEmpty(bindCardId),
                StringX.orEmpty(bankName),
                StringX.orEmpty(cardTypeDesc),
                NetworkApiStatus.toEnum(bindStatus),
                StringX.orEmpty(token));
    }
}
