package com.fenretix.sdk.wepay.domain.bean;

import com.fenretix.sdk.wepay.domain.extentions.AmountX;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;

import java.io.Serializable;
import java.util.List;

/**
 * The answer to /clientToken/validateAndQueryInfo: the business the token is for, with its order
 * amounts, cashier and wallet data.
 */
public class ValidateAndQueryInfoResultBean extends BaseAuthResultBean<ValidateAndQueryInfoResultBean> {

    private final EvokeCode businessType;
    private final String amount;
    private final String fee;
    private final CashierInfoBean cashierInfo;
    private final WalletSafetyBean walletSafety;
    private final OrderBean onlinePayOrder;
    private final OrderBean appPayOrder;

    public ValidateAndQueryInfoResultBean(ResultBean<ValidateAndQueryInfoResultBean> resultBean,
                                          WalletResultBean wallet, List<String> authItems, boolean hasPassword,
                                          EvokeCode businessType, String amount, String fee,
                                          CashierInfoBean cashierInfo, WalletSafetyBean walletSafety,
                                          OrderBean onlinePayOrder, OrderBean appPayOrder) {
        super(resultBean, wallet, authItems, hasPassword);
        this.businessType = businessType;
        this.amount = amount;
        this.fee = fee;
        this.cashierInfo = cashierInfo;
        this.walletSafety = walletSafety;
        this.onlinePayOrder = onlinePayOrder == null ? OrderBean.NULLABLE : onlinePayOrder;
        this.appPayOrder = appPayOrder == null ? OrderBean.NULLABLE : appPayOrder;
    }

    public EvokeCode getBusinessType() {
        return businessType;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * The amount (in cents) as yuan with two decimals, e.g. "1234" gives "12.34".
     */
    public String toAmountValue() {
        return AmountX.toAmount(amount);
    }

    /**
     * The fee in cents; 0 when there is none or it is not a number.
     */
    public double toFeeAmount() {
        try {
            return fee == null || fee.isEmpty() ? 0 : Double.parseDouble(fee);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public CashierInfoBean getCashierInfo() {
        return cashierInfo;
    }

    public WalletSafetyBean getWalletSafety() {
        return walletSafety;
    }

    public OrderBean getOnlinePayOrder() {
        return onlinePayOrder;
    }

    public OrderBean getAppPayOrder() {
        return appPayOrder;
    }

    /**
     * The order texts shown on the cashier.
     */
    public static class OrderBean implements Serializable {

        public static final OrderBean NULLABLE = new OrderBean("", "");

        private final String remark;
        private final String subsidyTips;

        public OrderBean(String remark, String subsidyTips) {
            this.remark = remark;
            this.subsidyTips = subsidyTips;
        }

        public String getRemark() {
            return remark;
        }

        public String getSubsidyTips() {
            return subsidyTips;
        }
    }
}
