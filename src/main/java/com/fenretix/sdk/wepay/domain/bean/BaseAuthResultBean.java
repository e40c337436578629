package com.fenretix.sdk.wepay.domain.bean;

import java.util.List;

/**
 * What a wallet must still pass before a business: the server's auth items (EvokeCode names) and
 * whether a pay password is set, with the wallet owner.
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
