/*
 * Forwards each hidden-API call unchanged to one HideApiServiceObservable, whose constructor
 * registers BusinessObserver, so every evoke here reaches that observer and the result-page flag
 * is stored on the observable.
 */
package com.fenretix.sdk.wepay.kernel.api;

import androidx.annotation.NonNull;

import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;

import java.util.Map;

final class HideApiServiceImpl implements HideApiService {

    public final HideApiServiceObservable observable = new HideApiServiceObservable();

    public HideApiServiceImpl() {}

    @Override
    public void evoke(EvokeCode evokeCode, EvokeData data) {
        observable.evoke(evokeCode, data);
    }

    @Override
    public void setNeedDisplayAppPayPaymentResultPage(boolean needDisplayAppPayPaymentResultPage) {
        observable.setNeedDisplayAppPayPaymentResultPage(needDisplayAppPayPaymentResultPage);
    }

    @Override
    public void evoke(@NonNull String appId, @NonNull EvokeCode evokeCode, Map<String, String> extraData) {
        observable.evoke(appId, evokeCode, extraData);
    }
}
