package com.fenretix.sdk.wepay.platform.mvp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.MixinPresenter;
import com.fenretix.utils.function.Supplier;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates the presenters named by MixinPresenter on the host's class chain, binds the host as
 * their view and fills every InjectPresenter field of the host and of the presenters with the
 * presenter that implements the field's type.
 */
public class MVPHelper {
    private final List<BasePresenter> mPresenters = new ArrayList<>();

    public void attach(Activity activity) {
        attachView(activity, () -> activity);
    }

    public void attach(Fragment fragment) {
        attachView(fragment, fragment::getContext);
    }

    private void attachView(Object view, Supplier<Context> contextSupplier) {
        mPresenters.clear();
        for (Class<?> c = view.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            MixinPresenter mixinPresenter = c.getAnnotation(MixinPresenter.class);
            if (mixinPresenter == null) {
                continue;
            }
            for (Class<?> presenterClass : mixinPresenter.value()) {
                if (findPresenter(presenterClass, null, true) != null) {
                    continue;
                }
                try {
                    BasePresenter presenter = (BasePresenter) presenterClass.newInstance();
                    presenter.attachView(view, contextSupplier);
                    mPresenters.add(presenter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        injectPresenter(view);
        for (BasePresenter presenter : mPresenters) {
            injectPresenter(presenter);
        }
    }

    private void injectPresenter(Object target) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getAnnotation(InjectPresenter.class) == null) {
                    continue;
                }
                // A presenter is never injected into itself: a sibling that implements the type is.
                Object presenter = findPresenter(field.getType(), target, false);
                if (presenter == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, presenter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onCreate(@Nullable Bundle bundle) {
        for (BasePresenter presenter : new ArrayList<>(mPresenters)) {
            presenter.onCreate(bundle);
        }
    }

    public void detach() {
        for (BasePresenter presenter : new ArrayList<>(mPresenters)) {
            presenter.onDestroy();
        }
        mPresenters.clear();
    }

    private BasePresenter findPresenter(Class<?> tClass, Object except, boolean exactClass) {
        for (BasePresenter presenter : mPresenters) {
            if (presenter != except && (exactClass ? presenter.getClass() == tClass : tClass.isInstance(presenter))) {
                return presenter;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T> T getPresenterAPI(Class<T> tClass) {
        return (T) findPresenter(tClass, null, false);
    }
}
