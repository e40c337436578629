package com.fenretix.sdk.wepay.domain.bean;

import android.text.TextUtils;

import com.fenretix.sdk.wepay.domain.extentions.AmountX;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * An order token's business: its type, the auth items before it, the amounts (in cents) and the
 * cashier, with the wallet's owner and safety settings.
 */
public class ValidateAndQueryInfoResultBean extends BaseAuthResultBean<ValidateAndQueryInfoResultBean> {
    private final EvokeCode businessType;
    private final String amount;
    private final String fee;
    private final CashierInfoBean cashierInfo;
    private final WalletSafetyBean walletSafety;
    private final Order onlinePayOrder;
    private final Order appPayOrder;

    /**
     * The remark of an order, and the subsidy shown with an app-pay order.
     */
    public static class Order implements Serializable {
        public static final Order NULLABLE = new Order("", "");
        private final String remark;
        private final String subsidyTips;

        public Order(String remark, String subsidyTips) {
            this.remark = remark;
            this.subsidyTips = subsidyTips;
        }

        public String getRemark() {
            return remark != null ? remark : "";
        }

        public String getSubsidyTips() {
            return subsidyTips != null ? subsidyTips : "";
        }
    }

    public ValidateAndQueryInfoResultBean(ResultBean<ValidateAndQueryInfoResultBean> resultBean, WalletResultBean wallet,
                                          List<String> authItems, boolean hasPassword, EvokeCode businessType,
                                          String amount, String fee, CashierInfoBean cashierInfo,
                                          WalletSafetyBean walletSafety, Order onlinePayOrder, Order appPayOrder) {
        super(resultBean, wallet, authItems, hasPassword);
        this.businessType = businessType;
        this.amount = amount;
        this.fee = fee;
        this.cashierInfo = cashierInfo;
        this.walletSafety = walletSafety;
        this.onlinePayOrder = onlinePayOrder != null ? onlinePayOrder : Order.NULLABLE;
        this.appPayOrder = appPayOrder != null ? appPayOrder : Order.NULLABLE;
    }

    public EvokeCode getBusinessType() {
        return businessType;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * The amount as shown, "12.50" for "1250" cents.
     */
    public String toAmountValue() {
        return AmountX.format(amount);
    }

    /**
     * The fee in yuan, 0 when there is none.
     */
    public double toFeeAmount() {
        return TextUtils.isEmpty(fee) ? 0 : new BigDecimal(fee).movePointLeft(2).doubleValue();
    }

    public CashierInfoBean getCashierInfo() {
        return cashierInfo;
    }

    public WalletSafetyBean getWalletSafety() {
        return walletSafety != null ? walletSafety : WalletSafetyBean.NULLABLE;
    }

    public Order getOnlinePayOrder() {
        return onlinePayOrder;
    }

    public Order getAppPayOrder() {
        return appPayOrder;
    }
}
