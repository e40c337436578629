/*
 * Handles the settings screen's network calls: closing face-scan pay, closing password-free pay
 * and querying person-auth status, each through getWePayApi with a result callback and a failure
 * callback. Each request and outcome is logged with UserBehaviorTrackService under the current
 * evoke code. A close result becomes either a set…State(false) on the view or a rollback of the
 * switch. A request failure also rolls back and then goes to handleFailure. The auth query result
 * sets faceAuthEnabled, which the activity reads to decide whether the person-auth row opens a
 * flow.
 */
package com.fenretix.sdk.wepay.features.settings;

import android.util.Pair;

import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.wepay.domain.bean.FaceSwitchResultInfoBean;
import com.fenretix.sdk.wepay.domain.bean.FreePasswordResultBean;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.domain.bean.PersonAuthBean;
import com.fenretix.sdk.wepay.domain.req.EncryptionReq;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegatePresenter;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.utils.extentions.MapX;

public class SecuritySettingsPresenterImpl extends AbstractWbxMixinDelegatePresenter<SecuritySettingsView> implements SecuritySettingsPresenter {
    /**
     * Stays false until a person-auth query succeeds, then mirrors isEnableFaceAuth; a failed
     * query keeps the previous value.
     */
    public boolean faceAuthEnabled = false;

    @Override
    public boolean isEnableFaceAuth() {
        return this.faceAuthEnabled;
    }

    /**
     * The server answered, so loading is cleared. SUCCESS makes the view save and uncheck the
     * switch. Any other status logs the returned cause and rolls the switch back, leaving the
     * stored value on.
     */
    private void handleFaceScanCloseResult(FaceSwitchResultInfoBean faceSwitchResultInfoBean) {
        handlerLoading(false);
        if (faceSwitchResultInfoBean.getStatus() == NetworkApiStatus.SUCCESS) {
            UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "刷脸开关-关闭请求成功");
            viewApi.setScanFacePayState(false);
        } else {
            UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "刷脸开关-关闭请求失败", null, null, MapX.toMap(
                    new Pair<String, String>("cause", faceSwitchResultInfoBean.getCause())
            ));
            viewApi.onRollbackScanFacePayState();
        }
    }

    /**
     * The request produced no result bean. Logs the failure cause, rolls the switch back, then
     * passes the failure to the shared handleFailure.
     */
    private void handleFaceScanCloseFailure(Failure failure) {
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "刷脸开关-关闭请求失败", null, null, MapX.toMap(
                new Pair<String, String>("cause", failure.getCause())
        ));
        viewApi.onRollbackScanFacePayState();
        handleFailure(failure);
    }

    @Override
    public void onHttpCloseScanFacePay() {
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "准备发起刷脸开关-关闭请求");
        // Loading shown here is cleared in handleFaceScanCloseResult.
        handlerLoading(true);
        getWePayApi().faceScanConfigClose(EncryptionReq.enable(), this::handleFaceScanCloseResult, this::handleFaceScanCloseFailure);
    }

    /**
     * Mirrors handleFaceScanCloseResult for the password-free switch: SUCCESS saves and unchecks
     * it, any other status logs the cause and rolls it back.
     */
    private void handleFreePasswordCloseResult(FreePasswordResultBean freePasswordResultBean) {
        handlerLoading(false);

        if (freePasswordResultBean.getStatus() == NetworkApiStatus.SUCCESS) {
            UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "免密开关-关闭请求成功");
            viewApi.setFreePasswordState(false);
        } else {
            UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "免密开关-关闭请求失败", null, null, MapX.toMap(
                    new Pair<String, String>("cause", freePasswordResultBean.getCause())
            ));
            viewApi.onRollbackFreePasswordState();
        }
    }

    /**
     * Same failure path as handleFaceScanCloseFailure, aimed at the password-free switch.
     */
    private void handleFreePasswordCloseFailure(Failure failure) {
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "免密开关-关闭请求失败", null, null, MapX.toMap(
                new Pair<String, String>("cause", failure.getCause())
        ));
        viewApi.onRollbackFreePasswordState();
        handleFailure(failure);
    }

    @Override
    public void onHttpPaycodeFreePasswordPayClose() {
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "准备发起免密开关-关闭请求");
        handlerLoading(true);

        getWePayApi().paycodeFreePasswordPayClose(
                EncryptionReq.enable(),
                this::handleFreePasswordCloseResult,
                this::handleFreePasswordCloseFailure);
    }

    /**
     * The one isEnableFaceAuth flag drives both the arrow on the view and faceAuthEnabled; the row
     * is shown only on success.
     */
    private void handlePersonAuthResult(PersonAuthBean personAuthBean) {
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "人像认证状态查询请求成功");
        viewApi.setPersonAuthStatus(personAuthBean.getPersonAuthStatus().getLabel(), personAuthBean.isEnableFaceAuth());
        this.faceAuthEnabled = personAuthBean.isEnableFaceAuth();
        viewApi.onShowPersonAuthLayout(true);
    }

    private void handlePersonAuthQueryFailure(Failure failure) {
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "人像认证状态查询请求失败", null, null, MapX.toMap(new Pair<String, String>("cause", failure.getCause())));
        // A failed query hides the person-auth row and leaves faceAuthEnabled unchanged.
        viewApi.onShowPersonAuthLayout(false);
    }

    @Override
    public void onHttpQueryPersonAuthStatus() {
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "准备发起人像认证状态查询请求");
        // Unlike the close requests, this query shows no loading indicator.
        getWePayApi().queryPersonAuthStatus(this::handlePersonAuthResult, this::handlePersonAuthQueryFailure);
    }
}
