package com.fenretix.sdk.wepay.kernel.biz;

import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.interfaces.OnEvokeResultListener;
import com.fenretix.sdk.wepay.interfaces.Status;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the listeners added through WalletPay and hands them the results of evoked businesses.
 */
public final class EvokeResultMonitor {

    private static final EvokeResultMonitor INSTANCE = new EvokeResultMonitor();

    private final List<OnEvokeResultListener> listeners = new CopyOnWriteArrayList<>();

    private EvokeResultMonitor() {
    }

    public static EvokeResultMonitor getInstance() {
        return INSTANCE;
    }

    public void addOnEvokeResultListener(OnEvokeResultListener listener) {
        listeners.add(listener);
    }

    public void removeOnEvokeResultListener(OnEvokeResultListener listener) {
        listeners.remove(listener);
    }

    public void triggerOnEvokeResult(AuthType source, Status status, String errMsg) {
        for (OnEvokeResultListener listener : listeners) {
            triggerOnEvokeResult(listener, source, status, errMsg);
        }
    }

    public void triggerOnEvokeResult(OnEvokeResultListener listener, AuthType source, Status status, String errMsg) {
        if (listener != null) {
            listener.onEvokeResult(source, status, errMsg);
        }
    }
}
