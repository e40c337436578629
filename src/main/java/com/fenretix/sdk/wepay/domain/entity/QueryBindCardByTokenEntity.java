package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.QueryBindCardByTokenBean;

/**
 * The server's answer read into a QueryBindCardByTokenBean.
 */
public class QueryBindCardByTokenEntity extends ResultEntity<QueryBindCardByTokenBean> {
    private final Boolean needKaptcha;

    public QueryBindCardByTokenEntity(String status, String code, String cause, Boolean needKaptcha) {
        super(status, code, cause);
        this.needKaptcha = needKaptcha;
    }

    @Override
    public QueryBindCardByTokenBean toBean() {
        return new QueryBindCardByTokenBean(super.toBean(),
                needKaptcha != null && needKaptcha);
    }
}
