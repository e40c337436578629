package com.fenretix.sdk.wepay.features;

import com.fenretix.utils.function.Consumer;

/**
 * The cool-down timer of the "fetch SMS code" button.
 */
public interface SmsAuthCodeCoolTimePresenterApi {
    void startSmsCodeCoolTimer(Consumer<Integer> callback);

    boolean isCooling();

    void disposeTimer();
}
