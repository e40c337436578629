/*
 * Fragment base with the same wiring as the dialog fragment base. The MVP helper attaches in
 * onAttach and creates presenters in onViewCreated. Saved state is set up in onCreate from
 * saveInstancePool(), saved before super.onSaveInstanceState and restored in onViewStateRestored.
 * Both helpers are released in onDestroyView.
 */
package com.fenretix.sdk.wepay.platform.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenretix.sdk.wepay.platform.bundle.BundleSaveInstance;
import com.fenretix.sdk.wepay.platform.mvp.MVPHelper;
import com.fenretix.utils.function.Supplier;

import java.util.HashMap;
import java.util.Map;

public abstract class WbxBaseFragment extends Fragment {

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
        // Release is tied to the view, while onCreate, which set up the saved state, is not
        // repeated when the view alone is rebuilt.
        bundleSaveInstance.dispose();
        mvpHelper.detach();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved-state entries go into outState ahead of the framework's own save.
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
     * Empty by default; override to list keys and suppliers of values to keep across recreation.
     */
    public Map<String, Supplier<?>> saveInstancePool() {
        return new HashMap<>();
    }
}
