package com.fenretix.sdk.wepay.domain.bean;

import java.util.List;

/**
 * The banks a card can be bound from without its number.
 */
public class NoneCardNumberBankListBean extends ResultBean<NoneCardNumberBankListBean> {
    private final List<NoneCardNumberBankBean> banks;

    public NoneCardNumberBankListBean(ResultBean<NoneCardNumberBankListBean> resultBean, List<NoneCardNumberBankBean> banks) {
        super(resultBean);
        this.banks = banks;
    }

    public List<NoneCardNumberBankBean> getBanks() {
        return banks;
    }
}
