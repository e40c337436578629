/*
 * Loads the user's real-name information for the user-info screen. It shows loading, records a
 * tracking point, sends a request with a fresh random request id, and routes the response to one
 * of two handlers. A response with a SUCCESS status sets the fetched flag and pushes the bean to
 * the view. Any other status shows an alert, and a transport failure is logged with its cause and
 * passed to the shared failure handling.
 */
package com.fenretix.sdk.wepay.features.user;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.domain.bean.UserInfoResultBean;
import com.fenretix.sdk.wepay.domain.req.UserInfoReq;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegatePresenter;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.utils.extentions.MapX;

public class UserInfoPresenter extends AbstractWbxMixinDelegatePresenter<UserInfoApi> implements UserInfoPresenterApi {

    /**
     * Set only on a SUCCESS status and never reset here; the activity reads it to skip repeat
     * fetches on resume.
     */
    public boolean userInfoFetched;

    @Override
    public boolean isAlreadyFetchUserInfo() {
        return userInfoFetched;
    }

    @Override
    public void onHttpFetchUserInfo() {
        handlerLoading(true);
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "准备发起用户信息请求");
        // Method references route the result and the failure to the handlers below.
        getWePayApi().realNameInfo(new UserInfoReq(KeyStorage.getRandomRequestId()), this::handleUserInfoResult, this::handleUserInfoFailure);
    }

    private void handleUserInfoResult(@NonNull UserInfoResultBean resultBean) {
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "用户信息请求成功", MapX.<String, Object>toMap(
                Pair.create("status", resultBean.getStatus()),
                Pair.create("idCardPicStatus", resultBean.getIdCardPicStatus())
        ));
        // Loading is hidden before the status check, so both outcomes clear it.
        handlerLoading(false);
        if (resultBean.getStatus() == NetworkApiStatus.SUCCESS) {
            userInfoFetched = true;
            viewApi.onRefreshUserInfo(resultBean);
            return;
        }
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "用户信息请求失败");
        // A non-SUCCESS status leaves the flag false and only shows the alert; the view is not
        // updated.
        postShowAlertDialog(R.string.wbx_sdk_user_info_request_failed, R.string.wbx_sdk_sure);
    }

    private void handleUserInfoFailure(Failure failure) {
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "用户信息请求失败", null, null, MapX.toMap(
                // 错误原因
                Pair.create("cause", failure.getCause())
        ));
        // Hiding loading and showing any error for transport failures is left to the base
        // presenter.
        handleFailure(failure);
    }
}
