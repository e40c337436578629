/*
 * Wraps the result of turning on pay codes: the copied base status, code and cause, plus the
 * resulting pay-code switch state.
 */
package com.fenretix.sdk.wepay.domain.bean;

public class PaycodeOpenResultBean extends ResultBean<PaycodeOpenResultBean> {
    private final boolean payCodeSwitch;

    public PaycodeOpenResultBean(ResultBean<PaycodeOpenResultBean> resultBean, boolean payCodeSwitch) {
        super(resultBean);
        this.payCodeSwitch = payCodeSwitch;
    }

    public boolean isPayCodeSwitch() {
        return payCodeSwitch;
    }
}
