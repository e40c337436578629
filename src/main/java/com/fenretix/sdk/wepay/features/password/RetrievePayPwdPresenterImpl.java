/*
 * Validates the ID number typed on the retrieve-password screen and sends it for authentication.
 * An empty entry, or one shorter than 15 characters, gets a toast and the view's error animation,
 * and no request is sent. A valid entry shows loading, records a tracking point and calls the
 * ID-card auth API. A response with both statuses SUCCESS moves the flow on; any other response
 * shows its cause in a dialog, and a request failure goes to the shared failure handler.
 */
package com.fenretix.sdk.wepay.features.password;

import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;

import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.AuthUserBean;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.domain.req.AuthenticationIdNumReq;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegatePresenter;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Function;

/**
 * 找回/忘记支付密码-身份证验证页面数据中介
 */
public class RetrievePayPwdPresenterImpl extends AbstractWbxMixinDelegatePresenter<RetrievePayPwdView> implements RetrievePayPwdPresenter {
    /**
     * Holds the field text with spaces removed. It stays null until setIdentificationNumber is
     * first called, which the isEmpty check below covers.
     */
    public String idNumber;

    @Override
    public void onHttpAuthID() {
        if (TextUtils.isEmpty(idNumber)) {
            AndroidX.showToast(getContext(), getContext().getString(R.string.wbx_sdk_hint_input_id_card));
            viewApi.onEffectErrorTipIdentificationNumber();
            return;
        }
        // 简单判断输入的合法性
        if (idNumber.length() < 15) {
            // Only the length is checked here. A 14-character entry is rejected, while 15 or more
            // pass with no upper bound or checksum test.
            AndroidX.showToast(getContext(), getContext().getString(R.string.wbx_sdk_hint_id_number_length_error));
            viewApi.onEffectErrorTipIdentificationNumber();
            return;
        }
        // Loading is shown before the request goes out, and onAuthResult turns it off when a
        // response arrives.
        handlerLoading(true);
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "准备发起身份证认证请求");
        getWePayApi().authSingleIdCardNo(new AuthenticationIdNumReq(idNumber), this::onAuthResult, this::onAuthFailure);
    }

    @Override
    public void setIdentificationNumber(Editable text) {
        // Converts the Editable to a String and strips every literal space, so "110101 1990" is
        // stored as "1101011990". Tabs and other whitespace are kept.
        idNumber = ObjectX.safeConvert(text, Editable::toString, (Function<String, String>) v -> v.replaceAll("[ ]", ""));
    }

    private void onAuthResult(AuthUserBean authUserBean) {
        handlerLoading(false);
        // Both the auth status and the general status must equal SUCCESS. If either one differs,
        // the response is treated as a rejection.
        if (NetworkApiStatus.SUCCESS == authUserBean.getAuthStatus() && NetworkApiStatus.SUCCESS == authUserBean.getStatus()) {
            UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "身份证认证请求成功");
            controllerDelegateForwarder.nextBusiness();
        } else {
            UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(),
                    "单身份证认证请求失败",
                    MapX.toMap(Pair.create("status", authUserBean.getStatus()),
                            Pair.create("authStatus", authUserBean.getAuthStatus())),
                    null,
                    MapX.toMap("cause", authUserBean.getCause()));
            // The user stays on this page and can edit the ID and try again after closing the
            // dialog.
            postShowAlertDialog(authUserBean.getCause(), R.string.wbx_sdk_sure);
        }
    }

    /**
     * Handles a request that failed, as opposed to a response that rejected the ID. The cause is
     * tracked before the shared failure handling runs.
     */
    private void onAuthFailure(Failure failure) {
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(),
                "身份证认证请求失败",
                null,
                null,
                MapX.toMap(Pair.create("cause", failure.getCause()))
        );
        handleFailure(failure);
    }
}
