package com.fenretix.sdk.wepay.features.paycode;

import com.fenretix.utils.function.Blocker;

/**
 * The own-paycode presenter: opening, generating, storing and closing the pay codes.
 */
public interface OwnPaycodePresenterApi {
    OwnPaycodeApi getViewAPI();

    void addMarkFreePasswordAuthOpenTimestamp(boolean markFreePasswordExpire);

    void checkAuthFreePassword();

    void deleteTableWithRefreshOwnPaycode(Blocker backToUi);

    Long getPaycodeCountByNonUsageWithNonInvalid();

    boolean isAuthPaycode();

    void launchAppPayBusiness(String paycodeToken);

    void launchCheckPasswordBusiness();

    void postAvailableNetworkWithDisplayLayout();

    void postDisplayLayout();

    void postPaycodeGenerate();

    void postPaycodeGenerate(boolean requestLock);

    void setPaycodeAuth(boolean isAuth);

    void showPaycodeCloseAlertDialog();
}
