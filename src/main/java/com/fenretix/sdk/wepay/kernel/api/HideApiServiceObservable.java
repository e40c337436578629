/*
 * Turns evoke calls into java.util.Observable notifications carrying a Pair of EvokeCode and
 * EvokeData, delivered to BusinessObserver, which the constructor registers.
 */
package com.fenretix.sdk.wepay.kernel.api;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.fenretix.sdk.wepay.kernel.biz.BusinessObserver;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;

import java.util.Map;
import java.util.Observable;

class HideApiServiceObservable extends Observable implements HideApiService {

    public boolean needDisplayAppPayPaymentResultPage;

    public HideApiServiceObservable() {
        addObserver(BusinessObserver.getInstance());
    }

    @Override
    public void evoke(EvokeCode evokeCode, EvokeData data) {
        // setChanged must come first, because Observable.notifyObservers does nothing unless the
        // object is marked changed.
        setChanged();
        notifyObservers(new Pair<>(evokeCode, data));
    }

    @Override
    public void setNeedDisplayAppPayPaymentResultPage(boolean needDisplayAppPayPaymentResultPage) {
        this.needDisplayAppPayPaymentResultPage = needDisplayAppPayPaymentResultPage;
    }

    @Override
    public void evoke(@NonNull String appId, @NonNull EvokeCode evokeCode, Map<String, String> extraData) {
        // extraData must be non-null here; a missing or empty requestId is replaced by a random
        // one from KeyStorage.
        String     requestId = extraData.get("requestId");
        // The current wallet and the result-page flag are read at this moment, so changing the
        // flag later does not alter data already sent.
        EvokeData  data      = new EvokeData(KeyStorage.getInstance().getWallet(), appId, TextUtils.isEmpty(requestId) ? KeyStorage.getRandomRequestId() : requestId, needDisplayAppPayPaymentResultPage);
        setChanged();
        notifyObservers(new Pair<>(evokeCode, data));
    }
}
