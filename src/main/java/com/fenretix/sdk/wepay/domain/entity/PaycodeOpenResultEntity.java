package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.PaycodeOpenResultBean;

/**
 * The server's answer to opening or closing pay codes: the switch as it now stands.
 */
public class PaycodeOpenResultEntity extends ResultEntity<PaycodeOpenResultBean> {
    private final String payCodeSwitch;

    public PaycodeOpenResultEntity(String status, String code, String cause, String payCodeSwitch) {
        super(status, code, cause);
        this.payCodeSwitch = payCodeSwitch;
    }

    @Override
    public PaycodeOpenResultBean toBean() {
        return new PaycodeOpenResultBean(super.toBean(), "OPEN".equalsIgnoreCase(payCodeSwitch));
    }
}
