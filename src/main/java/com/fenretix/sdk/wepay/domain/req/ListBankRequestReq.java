package com.fenretix.sdk.wepay.domain.req;

/**
 * Asks for the banks a card can be bound from.
 */
public class ListBankRequestReq extends EncryptionReq {
    private final boolean allowCredit;

    public ListBankRequestReq(boolean allowCredit) {
        super(true);
        this.allowCredit = allowCredit;
    }

    public boolean isAllowCredit() {
        return allowCredit;
    }
}
