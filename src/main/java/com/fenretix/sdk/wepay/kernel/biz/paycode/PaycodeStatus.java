package com.fenretix.sdk.wepay.kernel.biz.paycode;

/**
 * Usage state of a stored pay code; the int is what the USAGE_STATUS column holds.
 */
public enum PaycodeStatus {
    UNUSED(0),
    DISPLAY(1),
    USAGE(2),
    INVALID(3);

    private final int status;

    PaycodeStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * An unknown value gives INVALID.
     */
    public static PaycodeStatus valueOf(int status) {
        for (PaycodeStatus value : values()) {
            if (value.status == status) return value;
        }
        return INVALID;
    }
}
