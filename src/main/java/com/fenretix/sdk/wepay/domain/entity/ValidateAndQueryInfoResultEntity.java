package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.CashierInfoBean;
import com.fenretix.sdk.wepay.domain.bean.ValidateAndQueryInfoResultBean;
import com.fenretix.sdk.wepay.domain.bean.WalletSafetyBean;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.utils.extentions.StringX;

import java.util.Collections;
import java.util.List;

/**
 * The server's answer to validateAndQueryInfo.
 */
public class ValidateAndQueryInfoResultEntity extends ResultEntity<ValidateAndQueryInfoResultBean> {
    private final String businessType;
    private final List<String> authItems;
    private final Boolean hasPassword;
    private final String amount;
    private final String fee;
    private final WalletResultEntity wallet;
    private final WalletSafetyBean walletSafety;
    private final CashierInfoBean cashierInfo;
    private final ValidateAndQueryInfoResultBean.OrderBean onlinePayOrder;
    private final ValidateAndQueryInfoResultBean.OrderBean appPayOrder;

    public ValidateAndQueryInfoResultEntity(String status, String code, String cause, String businessType,
                                            List<String> authItems, Boolean hasPassword, String amount, String fee,
                                            WalletResultEntity wallet, WalletSafetyBean walletSafety,
                                            CashierInfoBean cashierInfo, ValidateAndQueryInfoResultBean.OrderBean onlinePayOrder,
                                            ValidateAndQueryInfoResultBean.OrderBean appPayOrder) {
        super(status, code, cause);
        this.businessType = businessType;
        this.authItems = authItems;
        this.hasPassword = hasPassword;
        this.amount = amount;
        this.fee = fee;
        this.wallet = wallet;
        this.walletSafety = walletSafety;
        this.cashierInfo = cashierInfo;
        this.onlinePayOrder = onlinePayOrder;
        this.appPayOrder = appPayOrder;
    }

    @Override
    public ValidateAndQueryInfoResultBean toBean() {
        return new ValidateAndQueryInfoResultBean(super.toBean(),
                wallet != null ? wallet.toBean() : null,
                authItems != null ? authItems : Collections.emptyList(),
                hasPassword != null && hasPassword,
                EvokeCode.toEvokeCode(businessType),
                StringX.orEmpty(amount),
                StringX.orEmpty(fee),
                cashierInfo,
                walletSafety,
                onlinePayOrder,
                appPayOrder);
    }
}
