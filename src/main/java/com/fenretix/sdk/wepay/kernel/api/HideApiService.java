package com.fenretix.sdk.wepay.kernel.api;

import androidx.annotation.NonNull;

import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;

import java.util.Map;

/**
 * The inner API that starts business flows, by code.
 */
public interface HideApiService {

    void evoke(EvokeCode evokeCode, EvokeData data);

    void evoke(@NonNull String appId, @NonNull EvokeCode evokeCode, Map<String, String> extraData);

    void setNeedDisplayAppPayPaymentResultPage(boolean needDisplayAppPayPaymentResultPage);
}
