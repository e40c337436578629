package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.PasswordfreeOrderBean;
import com.fenretix.sdk.wepay.domain.bean.PaycodeTokenBean;
import com.fenretix.utils.extentions.StringX;

import java.util.Collections;
import java.util.List;

/**
 * The server's answer to paycodeQueryOrderToken: the order a shown pay code was used for.
 */
public class PaycodeTokenEntity extends ResultEntity<PaycodeTokenBean> {
    private final String token;
    private final String requestId;
    private final String merchantOrderId;
    private final String payCodeSwitch;
    private final Long nextInterval;
    private final String orderMerchantId;
    private final String diversionMerchantId;
    private final List<PasswordfreeOrderBean> passwordFreeOrderList;

    public PaycodeTokenEntity(String status, String code, String cause, String token, String requestId, String merchantOrderId,
                              String payCodeSwitch, Long nextInterval, String orderMerchantId, String diversionMerchantId,
                              List<PasswordfreeOrderBean> passwordFreeOrderList) {
        super(status, code, cause);
        this.token = token;
        this.requestId = requestId;
        this.merchantOrderId = merchantOrderId;
        this.payCodeSwitch = payCodeSwitch;
        this.nextInterval = nextInterval;
        this.orderMerchantId = orderMerchantId;
        this.diversionMerchantId = diversionMerchantId;
        this.passwordFreeOrderList = passwordFreeOrderList;
    }

    @Override
    public PaycodeTokenBean toBean() {
        return new PaycodeTokenBean(super.toBean(), StringX.orEmpty(token), StringX.orEmpty(requestId),
                StringX.orEmpty(merchantOrderId), "OPEN".equalsIgnoreCase(payCodeSwitch),
                nextInterval != null ? nextInterval : 0L, StringX.orEmpty(orderMerchantId),
                StringX.orEmpty(diversionMerchantId),
                passwordFreeOrderList != null ? passwordFreeOrderList : Collections.emptyList());
    }
}
