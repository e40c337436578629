/*
 * Presenter contract for portrait authentication: one call fetches the live-auth access token, the
 * other runs server authentication and reports success plus a message.
 */
package com.fenretix.sdk.wepay.features.auth;

import androidx.annotation.NonNull;

import com.fenretix.sdk.wepay.platform.mvp.annotations.PresenterAPI;
import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.function.Consumer1;

@PresenterAPI
public interface AuthPersonPortraitPresenter {

    /**
     * 调用人像认证服务
     */
    void onHttpAuthPerson(@NonNull final Consumer1<Boolean, String> callback);

    void fetchDazzlingColorLiveAuthToken(@NonNull final Consumer<String> callback);
}
