package com.fenretix.sdk.wepay.features;

import com.fenretix.sdk.wepay.platform.app.delegate.WbxActivityLifecycleDelegate;
import com.fenretix.utils.function.Blocker;

/**
 * Runs a block when the network becomes available while the screen is started.
 */
public interface NetworkChangeCompatDelegate extends WbxActivityLifecycleDelegate {
    void setNetworkChange(Blocker blocker);
}
