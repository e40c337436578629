package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.PaycodeResultBean;

import java.io.Serializable;

/**
 * One pay code of a generated batch, as the server sends it.
 */
public class PaycodeResultEntity implements Serializable {
    private final String batchNo;
    private final String expireTime;
    private final String codeData;
    private final Long codeOrder;

    public PaycodeResultEntity(String batchNo, String expireTime, String codeData, Long codeOrder) {
        this.batchNo = batchNo;
        this.expireTime = expireTime;
        this.codeData = codeData;
        this.codeOrder = codeOrder;
    }

    public PaycodeResultBean toBean() {
        return new PaycodeResultBean(batchNo, expireTime, codeData, codeOrder != null ? codeOrder : 0L);
    }
}
