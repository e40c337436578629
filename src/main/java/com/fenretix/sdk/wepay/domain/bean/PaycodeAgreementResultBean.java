/*
 * Holds the name and URL of the pay code agreement, together with the result state copied from
 * another ResultBean by the super constructor; both fields are final.
 */
package com.fenretix.sdk.wepay.domain.bean;

public class PaycodeAgreementResultBean extends ResultBean<PaycodeAgreementResultBean> {

    /**
     * 协议样式的名称
     */
    private final String agreementName;

    /**
     * 协议样式的url
     */
    private final String agreementUrl;

    public PaycodeAgreementResultBean(
            ResultBean<PaycodeAgreementResultBean> resultBean,
            String agreementName,
            String agreementUrl
    ) {
        super(resultBean);
        this.agreementName = agreementName;
        this.agreementUrl = agreementUrl;
    }

    public String getAgreementName() {
        return agreementName;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }
}
