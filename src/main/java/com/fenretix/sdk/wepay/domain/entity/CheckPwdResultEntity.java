package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.CheckPwdResultBean;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.kernel.biz.PayAuthTypeBizProxy;
import com.fenretix.sdk.wepay.kernel.biz.StatusBizProxy;

/**
 * The server's answer read into a CheckPwdResultBean.
 */
public class CheckPwdResultEntity extends ResultEntity<CheckPwdResultBean> {
    private final String orderStatus;
    private final PayAuthTypeBizProxy payAuthType;
    private final String resultStatus;

    public CheckPwdResultEntity(String status, String code, String cause, String orderStatus, PayAuthTypeBizProxy payAuthType, String resultStatus) {
        super(status, code, cause);
        this.orderStatus = orderStatus;
        this.payAuthType = payAuthType;
        this.resultStatus = resultStatus;
    }

    @Override
    public CheckPwdResultBean toBean() {
        return new CheckPwdResultBean(super.toBean(),
                NetworkApiStatus.toEnum(orderStatus),
                payAuthType,
                StatusBizProxy.toEnum(resultStatus));
    }
}
