package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.domain.bean.PaycodePayListResultBean;

import java.util.Collections;
import java.util.List;

/**
 * The server's answer to paycodeQueryPaymentModelList: the cards pay codes may draw on.
 */
public class PaycodePayListResultEntity extends ResultEntity<PaycodePayListResultBean> {
    private final List<CardBean> bindCards;

    public PaycodePayListResultEntity(String status, String code, String cause, List<CardBean> bindCards) {
        super(status, code, cause);
        this.bindCards = bindCards;
    }

    @Override
    public PaycodePayListResultBean toBean() {
        return new PaycodePayListResultBean(super.toBean(), bindCards != null ? bindCards : Collections.emptyList());
    }
}
