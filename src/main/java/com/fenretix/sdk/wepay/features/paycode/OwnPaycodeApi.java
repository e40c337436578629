package com.fenretix.sdk.wepay.features.paycode;

import androidx.fragment.app.Fragment;

import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;
import com.fenretix.sdk.wepay.features.NetworkChangeCompatDelegate;

/**
 * The own-paycode screen as its presenter and fragments see it.
 */
public interface OwnPaycodeApi extends AbstractWbxMixinDelegateViewApi {
    NetworkChangeCompatDelegate getNetworkChangeCompatDelegate();

    OwnPaycodePresenterApi getOwnPaycodePresenterApi();

    void onShowFreePasswordAuthDialog();

    void postMoreButtonVisible(boolean isOwner);

    void replaceFragment(Fragment fragment);
}
