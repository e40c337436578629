package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.NoneCardNumberBankListBean;
import com.fenretix.utils.extentions.ListX;
import java.util.List;

/**
 * The server's answer read into a NoneCardNumberBankListBean.
 */
public class NoneCardNumberBankListEntity extends ResultEntity<NoneCardNumberBankListBean> {
    private final List<NoneCardNumberBankEntity> banks;

    public NoneCardNumberBankListEntity(String status, String code, String cause, List<NoneCardNumberBankEntity> banks) {
        super(status, code, cause);
        this.banks = banks;
    }

    @Override
    public NoneCardNumberBankListBean toBean() {
        return new NoneCardNumberBankListBean(super.toBean(),
                ListX.map(banks, NoneCardNumberBankEntity::toBean));
    }
}
