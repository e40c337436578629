/*
 * Base presenter that owns one WePayApi, built lazily from a soft reference to the presenter, and
 * gates access to it on whether that lazy holder has been disposed. onCreate sets up the reference
 * and viewApi, and onDestroy disposes the API and its holder. req5UPay runs a caller's code
 * against the API, or, once the holder is disposed, runs a blocker instead.
 */
package com.fenretix.sdk.wepay.features;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.fenretix.sdk.wepay.network.WePayApi;
import com.fenretix.sdk.wepay.platform.mvp.BasePresenter;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Blocker;
import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.property.Lazy;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

public class AbstractWbxPresenter<T extends AbstractWbxViewApi> extends BasePresenter {

    public final Lazy<WePayApi> wePayApiLazy = new Lazy<>(this::createWePayApi);

    public Reference<? extends BasePresenter> presenterReference;

    public T viewApi;

    private WePayApi createWePayApi() {
        return new WePayApi(presenterReference);
    }

    public WePayApi getWePayApi() {
        return wePayApiLazy.get();
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        // Set before the WePayApi can be built, since createWePayApi passes this reference to it.
        presenterReference = new SoftReference<>(this);
        super.onCreate(bundle);
        this.viewApi = (T) getViewAPI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        wePayApiLazy.get().dispose();
        wePayApiLazy.dispose();
    }

    public void req5UPay(Consumer<WePayApi> consumer) {
        req5UPay(consumer, null);
    }

    private void runWithWePayApi(Blocker blocker, Consumer consumer) {
        // Once onDestroy has disposed the holder, the runner is skipped and only the blocker runs.
        if (!wePayApiLazy.isDispose()) {
            //未销毁，才会执行该行代码执行器lazy
            consumer.accept(wePayApiLazy.get());
        } else {
            //已销毁wePayApiLazy，那么将会执行阻断器消费类
            ObjectX.safeRun(blocker, Blocker::block);
        }
    }

    /**
     * lazy代理操作器：wePayApiLazy未销毁时执行runner，已销毁时执行blocker
     *
     * @param runner  使用WePayApi的执行器
     * @param blocker 为阻断器行为，意思是你的行为将由于某种原因已被阻断
     */
    public void req5UPay(Consumer<WePayApi> runner, Blocker blocker) {
        ObjectX.safeRun(runner, it -> runWithWePayApi(blocker, it));
    }
}
