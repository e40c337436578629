package com.fenretix.sdk.wepay.features.user;

/**
 * Presenter contract of the real-name info centre.
 */
public interface UserInfoPresenterApi {

    boolean isAlreadyFetchUserInfo();

    void onHttpFetchUserInfo();
}
