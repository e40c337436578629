package com.fenretix.sdk.wepay.kernel.biz.paycode;

/**
 * A USAGE_STATUS condition of a query: equal to the status, or with negate, not equal.
 */
public final class PaycodeStatusWhere {

    private final PaycodeStatus status;
    private final boolean negate;

    public PaycodeStatusWhere(PaycodeStatus status, boolean negate) {
        this.status = status;
        this.negate = negate;
    }

    public PaycodeStatus getStatus() {
        return status;
    }

    public boolean isNegate() {
        return negate;
    }
}
