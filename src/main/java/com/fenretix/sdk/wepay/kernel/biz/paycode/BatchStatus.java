package com.fenretix.sdk.wepay.kernel.biz.paycode;

/**
 * Usage state of a stored batch of pay codes; the int is what the USAGE_STATUS column holds.
 */
public enum BatchStatus {
    UNUSED(0),
    DISPLAY(1),
    INVALID(3);

    private final int status;

    BatchStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * An unknown value gives INVALID.
     */
    public static BatchStatus valueOf(int status) {
        for (BatchStatus value : values()) {
            if (value.status == status) return value;
        }
        return INVALID;
    }
}
