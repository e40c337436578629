package com.fenretix.sdk.wepay.kernel.biz;

import java.util.List;

/**
 * Starts a business chain as BusinessObserver does once an evoke has passed its checks.
 */
public final class Chains {
    private Chains() {
    }

    public static void start(List<BusinessNode> nodes) {
        new BusinessControllerImpl(nodes);
    }
}
