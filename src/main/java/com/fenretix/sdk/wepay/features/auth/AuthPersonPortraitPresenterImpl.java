/*
 * Implements the portrait auth presenter on top of getWePayApi. Both requests show loading, and
 * every response path clears it. The token call hands the access token to the callback on SUCCESS
 * and shows an alert otherwise. The auth call decides pass or fail, updates the state hint, and
 * either calls back or advances the business chain. A lazily built main-looper Handler has its
 * queued work removed on destroy.
 */
package com.fenretix.sdk.wepay.features.auth;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.AuthUserBean;
import com.fenretix.sdk.wepay.domain.bean.DazzlingColorLiveAuthBean;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.domain.req.AuthPersonReq;
import com.fenretix.sdk.wepay.domain.req.DazzlingColorLiveAuthReq;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegatePresenter;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.function.Consumer1;
import com.fenretix.utils.property.Lazy;

public class AuthPersonPortraitPresenterImpl extends AbstractWbxMixinDelegatePresenter<AuthPersonPortraitView> implements AuthPersonPortraitPresenter {

    public final Lazy<Handler> mainHandler = new Lazy<>(() -> new Handler(Looper.getMainLooper()));

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isInitialized check avoids creating the Handler only to clear it.
        if (mainHandler.isInitialized()) {
            mainHandler.get().removeCallbacksAndMessages(null);
        }
        mainHandler.dispose();
    }

    private void onAuthPersonFailure(@NonNull final Failure failure) {
        handlerLoading(false);
        postShowAlertDialog(R.string.wbx_sdk_network_abnormal, R.string.wbx_sdk_sure);
    }

    @Override
    public void onHttpAuthPerson(@NonNull final Consumer1<Boolean, String> callback) {
        handlerLoading(true);
        getWePayApi().authPerson(new AuthPersonReq(""),
                (userBean) -> onAuthPersonResponse(callback, userBean),
                (failure) -> onAuthPersonError(callback, failure)
        );
    }

    @Override
    public void fetchDazzlingColorLiveAuthToken(@NonNull Consumer<String> callback) {
        handlerLoading(true);
        getWePayApi().dazzlingColorLiveAuth(new DazzlingColorLiveAuthReq(null, EvokeCode.AUTH_PERSON.name()),
                (bean) -> onLiveAuthTokenResponse(callback, bean),
                (failure) -> onAuthPersonFailure(failure));
    }

    private void onAuthPersonResponse(@NonNull final Consumer1 callback, @NonNull final AuthUserBean authUserBean) {
        handlerLoading(false);
        String stepDesc;
        // Both statuses must be SUCCESS. For example, authStatus SUCCESS with status not SUCCESS
        // goes to the fail branch with the server cause.
        boolean authStatus = authUserBean.getAuthStatus() == NetworkApiStatus.SUCCESS && authUserBean.getStatus() == NetworkApiStatus.SUCCESS;
        if (authStatus) {
            stepDesc = getContext().getString(R.string.wbx_sdk_txt_detect_success);
            viewApi.setStateHint(stepDesc);
            // The callback runs only when the flow was evoked directly as AUTH_PERSON. In a chain
            // the controller moves on instead, and the activity's onLiveAuthFinished is never
            // called.
            if (bundleDelegateForwarder.getOriginEvokeCode() == EvokeCode.AUTH_PERSON) {
                callback.accept(true, null);
            } else {
                controllerDelegateForwarder.nextBusiness();
            }
        } else {
            stepDesc = getContext().getString(R.string.wbx_sdk_txt_detect_fail);
            viewApi.setStateHint(stepDesc);
            callback.accept(false, authUserBean.getCause());
        }

    }

    private void onAuthPersonError(@NonNull Consumer1 callback, Failure failure) {
        handlerLoading(false);
        final String stepDesc = getContext().getString(R.string.wbx_sdk_txt_detect_fail);
        viewApi.setStateHint(stepDesc);
        // The fail hint text itself becomes the message the activity shows in errorTv.
        callback.accept(false, stepDesc);
    }

    private void onLiveAuthTokenResponse(@NonNull Consumer callback, @NonNull DazzlingColorLiveAuthBean bean) {
        handlerLoading(false);
        // The callback runs only on SUCCESS, so no liveness sheet opens when the server returns a
        // cause.
        if (bean.getStatus() == NetworkApiStatus.SUCCESS) {
            callback.accept(bean.getAccessToken());
        } else {
            postShowAlertDialog(bean.getCause(), R.string.wbx_sdk_sure);
        }
    }
}
