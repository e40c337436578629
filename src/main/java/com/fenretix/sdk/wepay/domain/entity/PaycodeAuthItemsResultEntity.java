package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.PaycodeAuthItemsResultBean;
import com.fenretix.sdk.wepay.domain.bean.WalletSafetyBean;

import java.util.Collections;
import java.util.List;

/**
 * The server's answer to paycodeAuthSource.
 */
public class PaycodeAuthItemsResultEntity extends ResultEntity<PaycodeAuthItemsResultBean> {
    private final List<String> authItems;
    private final Boolean hasPassword;
    private final WalletResultEntity wallet;
    private final WalletSafetyBean walletSafety;

    public PaycodeAuthItemsResultEntity(String status, String code, String cause, List<String> authItems,
                                        Boolean hasPassword, WalletResultEntity wallet, WalletSafetyBean walletSafety) {
        super(status, code, cause);
        this.authItems = authItems;
        this.hasPassword = hasPassword;
        this.wallet = wallet;
        this.walletSafety = walletSafety;
    }

    @Override
    public PaycodeAuthItemsResultBean toBean() {
        WalletSafetyBean safety = walletSafety != null ? walletSafety : WalletSafetyBean.NULLABLE;
        return new PaycodeAuthItemsResultBean(super.toBean(),
                wallet != null ? wallet.toBean() : null,
                authItems != null ? authItems : Collections.emptyList(),
                hasPassword != null && hasPassword,
                safety.enableFreePassword(),
                safety.switchFreePassword());
    }
}
