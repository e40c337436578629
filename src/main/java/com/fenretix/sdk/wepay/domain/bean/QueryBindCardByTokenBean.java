package com.fenretix.sdk.wepay.domain.bean;

/**
 * Whether binding the card of an order needs an SMS code.
 */
public class QueryBindCardByTokenBean extends ResultBean<QueryBindCardByTokenBean> {
    private final boolean needKaptcha;

    public QueryBindCardByTokenBean(ResultBean<QueryBindCardByTokenBean> resultBean, boolean needKaptcha) {
        super(resultBean);
        this.needKaptcha = needKaptcha;
    }

    public boolean isNeedKaptcha() {
        return needKaptcha;
    }
}
