package com.fenretix.sdk.wepay.platform.app.delegate;

import android.content.Intent;

public interface WbxNotifyActivityDelegate {
    Intent responseIntent(String action, WbxNotifyActivityDelegateImpl.OnStartResponseListener onStartResponseListener);

    Intent responseIntent(String action, long delay, WbxNotifyActivityDelegateImpl.OnStartResponseListener onStartResponseListener);
}
