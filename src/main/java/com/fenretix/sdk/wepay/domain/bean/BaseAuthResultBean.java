package com.fenretix.sdk.wepay.domain.bean;

import java.util.List;

/**
 * A result that starts a business: the auth steps the server asks for (EvokeCode names), whether
 * the wallet has a pay password, and the wallet's owner.
 */
public class BaseAuthResultBean<T extends BaseAuthResultBean<?>> extends ResultBean<T> {

    private final WalletResultBean wallet;
    private final List<String> authItems;
    private final boolean hasPassword;

    public BaseAuthResultBean(ResultBean<T> resultBean, WalletResultBean wallet, List<String> authItems, boolean hasPassword) {
        super(resultBean);
        this.wallet = wallet;
        this.authItems = authItems;
        this.hasPassword = hasPassword;
    }

    public WalletResultBean getWallet() {
        return wallet;
    }

    public List<String> getAuthItems() {
        return authItems;
    }

    public boolean isHasPassword() {
        return hasPassword;
    }
}
