/*
 * Pairs a request result with the list of bound cards returned for pay-code payment; the list
 * reference is stored and returned as given.
 */
package com.fenretix.sdk.wepay.domain.bean;

import java.util.List;

public class PaycodePayListResultBean extends ResultBean<PaycodePayListResultBean> {

    private final List<CardBean> bindCards;

    public PaycodePayListResultBean(ResultBean<PaycodePayListResultBean> resultBean, List<CardBean> bindCards) {
        super(resultBean);
        this.bindCards = bindCards;
    }

    public List<CardBean> getBindCards() {
        return bindCards;
    }
}
