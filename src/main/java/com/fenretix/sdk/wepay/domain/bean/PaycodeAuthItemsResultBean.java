/*
 * Carries an auth-items response. The base class takes the shared result status, wallet data, auth
 * item list and person-auth flag, and this type adds two password-free flags.
 * toFreePasswordWalletSafety passes both flags, enable first and then switch, to
 * WalletSafetyBean.createFreePassword, so callers get a wallet safety value without reading the
 * flags separately.
 */
package com.fenretix.sdk.wepay.domain.bean;

import java.util.List;

public class PaycodeAuthItemsResultBean extends BaseAuthResultBean<PaycodeAuthItemsResultBean> {
    /**
     * Both flags are final and set once in the constructor; the bean has no setters.
     */
    private final boolean enableFreePassword;
    private final boolean switchFreePassword;

    public PaycodeAuthItemsResultBean(ResultBean<PaycodeAuthItemsResultBean> resultBean,
                                      WalletResultBean walletResultBean,
                                      List<String> authItems,
                                      boolean isPersonAuthed,
                                      boolean enableFreePassword,
                                      boolean switchFreePassword) {
        super(resultBean, walletResultBean, authItems, isPersonAuthed);
        this.enableFreePassword = enableFreePassword;
        this.switchFreePassword = switchFreePassword;
    }

    public boolean enableFreePassword() {
        return enableFreePassword;
    }

    public boolean switchFreePassword() {
        return switchFreePassword;
    }

    public WalletSafetyBean toFreePasswordWalletSafety() {
        return WalletSafetyBean.createFreePassword(enableFreePassword, switchFreePassword);
    }
}
