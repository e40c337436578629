package com.fenretix.sdk.wepay.platform.mvp;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.fenretix.utils.function.Supplier;

/**
 * Presenter base. MVPHelper binds the host (activity or fragment) as the view before onCreate; the
 * view stays readable after onDestroy for work (timers) still finishing.
 */
public class BasePresenter {
    private Object mViewAPI;
    private Supplier<Context> mContextSupplier;

    void attachView(Object viewAPI, Supplier<Context> contextSupplier) {
        this.mViewAPI = viewAPI;
        this.mContextSupplier = contextSupplier;
    }

    public void onCreate(@Nullable Bundle bundle) {
    }

    public void onDestroy() {
    }

    public Object getViewAPI() {
        return mViewAPI;
    }

    public Context getContext() {
        return mContextSupplier == null ? null : mContextSupplier.get();
    }

    public Context getApplicationContext() {
        Context context = getContext();
        return context == null ? null : context.getApplicationContext();
    }
}
