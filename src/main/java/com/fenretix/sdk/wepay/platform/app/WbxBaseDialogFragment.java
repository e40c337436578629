/*
 * DialogFragment base that ties a saved-state helper and an MVP helper to the fragment lifecycle.
 * The MVP helper attaches in onAttach and creates presenters once the view exists; saved state is
 * set up in onCreate from saveInstancePool(), written in onSaveInstanceState and read back in
 * onViewStateRestored. Both helpers are released in onDestroyView.
 */
package com.fenretix.sdk.wepay.platform.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenretix.sdk.wepay.platform.bundle.BundleSaveInstance;
import com.fenretix.sdk.wepay.platform.mvp.MVPHelper;
import com.fenretix.utils.function.Supplier;

import java.util.HashMap;
import java.util.Map;

public abstract class WbxBaseDialogFragment extends DialogFragment {

    private final BundleSaveInstance bundleSaveInstance = new BundleSaveInstance(this);

    private final MVPHelper mvpHelper = new MVPHelper();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mvpHelper.attach(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundleSaveInstance.onCreate(savedInstanceState, saveInstancePool());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreate does not run again when only the view is recreated, so
        // bundleSaveInstance.onCreate is not re-run after this dispose.
        bundleSaveInstance.dispose();
        mvpHelper.detach();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Written before super so the entries are part of the bundle handed to the framework.
        bundleSaveInstance.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mvpHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        bundleSaveInstance.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Empty by default; override to register keys and suppliers of the values to save.
     */
    public Map<String, Supplier<?>> saveInstancePool() {
        return new HashMap<>();
    }
}
