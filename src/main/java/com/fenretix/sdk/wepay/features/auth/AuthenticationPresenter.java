/*
 * Holds the verification form state and runs its network steps for the authentication screen. The
 * SMS request goes to authSms when the certificate status is INSTALL or UPDATE, and otherwise to
 * sendCaptcha with the wallet id; either success stores the returned kaptcha id and restarts the
 * shared cool-down timer. Submitting validates the ID number, the code and, for UPDATE, the
 * presence of a kaptcha id. It then calls generateCert for INSTALL/UPDATE or authUser otherwise. A
 * generated certificate is saved by a FutureTask on one handler and awaited for up to 10 seconds
 * on another. checkConfig runs next, and finally the view shows the success dialog on the UI
 * thread. Every outcome is also recorded through UserBehaviorTrackService.
 */
package com.fenretix.sdk.wepay.features.auth;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;

import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.AuthSmsResultBean;
import com.fenretix.sdk.wepay.domain.bean.AuthUserBean;
import com.fenretix.sdk.wepay.domain.bean.CaptchaBean;
import com.fenretix.sdk.wepay.domain.bean.GenerateCertResultBean;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.domain.req.AuthenticationModelReq;
import com.fenretix.sdk.wepay.domain.req.EncryptionReq;
import com.fenretix.sdk.wepay.domain.req.GenerateCertReq;
import com.fenretix.sdk.wepay.domain.req.SingleWalletIdReq;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegatePresenter;
import com.fenretix.sdk.wepay.features.SmsAuthCodeCoolTimePresenterApi;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.biz.bo.CertStatus;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.utils.PLogUtil;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Function;
import com.fenretix.utils.result.Either;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class AuthenticationPresenter extends AbstractWbxMixinDelegatePresenter<AuthenticationApi> implements AuthenticationPresenterApi {

    // 短信验证码
    public String smsCaptcha;
    // 身份证信息
    public String identificationNumber;
    // Kaptcha id
    public String kaptchaId;
    /**
     * The same cool-down timer the activity queries; this presenter starts it, disposes it on
     * failures and on completion, and reads isCooling during validation.
     */
    @InjectPresenter
    private SmsAuthCodeCoolTimePresenterApi mSmsAuthCodeCoolTimePresenterApi;

    private void notifyCertInstalledOnUi() {
        // checkConfig's callback is not assumed to be on the main thread, so the UI-touching
        // onCertInstalled is posted there.
        AndroidX.runOnUiThread(this::onCertInstalled);
    }

    private void onAuthUserFailure(Failure failure) {
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "身份认证请求失败", null, null, MapX.toMap(new Pair<>("cause", failure.getCause())));
        handleFailure(failure);
    }

    private void onCertInstallFailure(Failure failure) {
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "证书安装失败", null, null, MapX.toMap(new Pair<>("cause",
                !TextUtils.isEmpty(failure.getCause()) ? failure.getCause() : "未知安装错误")));
        handleFailure(failure);
    }

    @Override
    public void onHttpFetchSmsCode() {
        handlerLoading(true);
        // Certificate flows (INSTALL or UPDATE) use the encryption-disabled authSms call; plain
        // verification sends a captcha bound to the stored wallet id. Both successes set
        // kaptchaId.
        if (bundleDelegateForwarder.getEvoke().getCertStatus() == CertStatus.INSTALL || bundleDelegateForwarder.getEvoke().getCertStatus() == CertStatus.UPDATE) {
            UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "准备发起证书申请下发短信请求");
            getWePayApi().authSms(EncryptionReq.disable(), this::onAuthSmsSuccess, this::onCertSmsRequestFailure);
        } else {
            UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "准备发起身份认证下发短信请求");
            SingleWalletIdReq req = new SingleWalletIdReq(KeyStorage.getInstance().getWallet().getWalletId());
            getWePayApi().sendCaptcha(req, this::onCaptchaSuccess, this::onAuthSmsRequestFailure);
        }
    }

    @Override
    public void onHttpInstallCert() {
        // 认证信息填写的完整性检查
        if (TextUtils.isEmpty(identificationNumber)) {
            AndroidX.showToast(getContext(), R.string.wbx_sdk_hint_input_id_card);
            viewApi.onEffectBorderTipStartIdNumberEdit();
            return;
        }
        if (TextUtils.isEmpty(smsCaptcha)) {
            // 如果验证码为空
            AndroidX.showToast(getContext(), R.string.wbx_sdk_hint_input_msg_code);
            viewApi.onEffectBorderTipSmsCaptchaEdit();
            return;
        }

        // 如果是更新证书，没有覆盖 Kaptcha
        if (CertStatus.UPDATE == bundleDelegateForwarder.getEvoke().getCertStatus()
                && TextUtils.isEmpty(kaptchaId)
                && TextUtils.isEmpty(bundleDelegateForwarder.getEvoke().getKaptchaId())) {
            // UPDATE cannot proceed without a kaptcha id from either the SMS reply or the evoke
            // data. If a countdown is running, a request is already out and the user is told so;
            // otherwise the fetch button is highlighted.
            if (mSmsAuthCodeCoolTimePresenterApi.isCooling()) {
                AndroidX.showToast(getContext(), R.string.wbx_sdk_request_sms_verify_code);
            } else {
                viewApi.onEffectBorderTipFetchSmsCodeButton();
                AndroidX.showToast(getContext(), R.string.wbx_sdk_need_sms_verify_code);
            }
            return;
        }
        // 优先使用短信请求返回的 Kaptcha id
        String inKaptchaId = TextUtils.isEmpty(kaptchaId) ? bundleDelegateForwarder.getEvoke().getKaptchaId() : kaptchaId;
        // inKaptchaId prefers the id from the latest SMS reply. For example, with kaptchaId empty
        // and an evoke id of "k1", "k1" is sent.
        handlerLoading(true); // 显示加载动画
        if (CertStatus.INSTALL == bundleDelegateForwarder.getEvoke().getCertStatus()
                || CertStatus.UPDATE == bundleDelegateForwarder.getEvoke().getCertStatus()) {
            UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "准备发起证书安装请求");
            getWePayApi().generateCert(new GenerateCertReq(false, KeyStorage.getInstance().getDeviceName(), identificationNumber, smsCaptcha, inKaptchaId, KeyStorage.getInstance().getOSVersion()), this::onGenerateCertSuccess, this::onGenerateCertFailure);
        } else {
            UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "准备发起身份认证请求");
            // Success is judged in onAuthUserResult from the response body, not only by reaching
            // the success callback.
            getWePayApi().authUser(new AuthenticationModelReq(identificationNumber, smsCaptcha, inKaptchaId), this::onAuthUserResult, this::onAuthUserFailure);
        }
    }

    @Override
    public void setIdentificationNumber(final Editable value) {
        // Only space characters are removed; for example, "1101 0119" is stored as "11010119".
        identificationNumber = ObjectX.safeConvert(value, Editable::toString, (Function<String, String>) iv -> iv.replaceAll("[ ]", ""));
    }

    @Override
    public void setSmsCaptchaCode(final Editable value) {
        smsCaptcha = ObjectX.safeRun(value, (Function<Editable, String>) Editable::toString);
    }

    @Override
    public void startSmsCodeCoolTimer() {
        // Each tick is routed through onCoolTimeTick to the view.
        mSmsAuthCodeCoolTimePresenterApi.startSmsCodeCoolTimer(this::onCoolTimeTick);
    }

    private void onAuthSmsSuccess(final AuthSmsResultBean data) {
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "证书申请下发短信请求成功",
                MapX.toMap(new Pair<>("status", data.getStatus())), null,
                MapX.toMap(new Pair<>("cause", data.getCause())));
        handlerLoading(false);
        // Stored here so the next onHttpInstallCert prefers it over the evoke's kaptcha id.
        kaptchaId = data.getKaptchaId();
        startSmsCodeCoolTimer();
    }

    private void onCertInstalled() {
        // Runs on the UI thread after the certificate is saved and the config is checked. It stops
        // the countdown, hides the keyboard, marks the certificate enabled and shows the dialog
        // whose confirm continues the flow in the activity.
        mSmsAuthCodeCoolTimePresenterApi.disposeTimer();
        AndroidX.hideSoftInputFromWindow(getContext());
        // 证书安装成功
        KeyStorage.getInstance().setEnableCert(true);
        viewApi.onInstallCertSuccessfulDialog();
    }

    private void onGenerateCertFailure(final Failure failure) {
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "证书安装请求失败", null, null,
                MapX.toMap(new Pair<>("cause", failure.getCause())));
        handleFailure(failure);
    }

    private void onAuthUserResult(final AuthUserBean authUserBean) {
        // Both the request status and the auth status must be SUCCESS; either one failing takes
        // the alert path.
        if (NetworkApiStatus.SUCCESS == authUserBean.getAuthStatus() && NetworkApiStatus.SUCCESS == authUserBean.getStatus()) {
            UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "身份认证请求成功");
            mSmsAuthCodeCoolTimePresenterApi.disposeTimer();
            AndroidX.hideSoftInputFromWindow(getContext());
            // Evoked on its own, AUTH_USER ends with this step: it reports and ends the chain.
            if (controllerDelegateForwarder.hasNextBusiness()) {
                controllerDelegateForwarder.nextBusiness();
            } else {
                controllerDelegateForwarder.disposeBusinessController();
                dispatchCallback(Status.SUCCESS, "");
            }
            ((Activity) getContext()).finish();
        } else {
            UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "身份认证请求失败",
                    MapX.toMap(new Pair<>("status", authUserBean.getStatus()),
                            new Pair<>("authStatus", authUserBean.getAuthStatus())), null,
                    MapX.toMap(new Pair<>("cause", authUserBean.getCause())));
            // On a rejected verification the screen stays open, loading is hidden and the server's
            // cause is shown in an alert.
            handlerLoading(false);
            postShowAlertDialog(authUserBean.getCause(), R.string.wbx_sdk_sure);
        }
    }

    private void onAuthSmsRequestFailure(final Failure failure) {
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "身份认证下发短信请求失败", null, null,
                MapX.toMap(new Pair<>("cause", failure.getCause())));
        handleFailure(failure);
        // The timer is stopped and the view gets (true, -1), which re-enables the send button at
        // once.
        mSmsAuthCodeCoolTimePresenterApi.disposeTimer();
        viewApi.onRefreshSmsCodeCoolTime(true, -1);
    }

    private void onCaptchaSuccess(CaptchaBean captchaBean) {
        handlerLoading(false);
        kaptchaId = captchaBean.getKaptchaId();
        startSmsCodeCoolTimer();
    }

    private void onGenerateCertSuccess(final GenerateCertResultBean data) {
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "证书安装请求成功",
                MapX.toMap(new Pair<>("status", data.getStatus())), null,
                MapX.toMap(new Pair<>("cause", data.getCause())));
        // 生成证书成功后将证书写入文件，并等待结果
        final FutureTask<Either<Failure, Void>> future = new FutureTask<>(() -> KeyStorage.getInstance().savePfx(data.getPfx()));
        // The save and the wait are posted to two separate handlers; awaitCertTask blocks its own
        // thread in get while the save runs.
        WbxContext.getInstance().getEhkTaskHandler().post(future);
        WbxContext.getInstance().getEhkTaskLoaderHandler().post(() -> awaitCertTask(future));
    }

    private void onCertSmsRequestFailure(final Failure failure) {
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "证书申请下发短信请求失败", null, null,
                MapX.toMap(new Pair<>("cause", failure.getCause())));
        handleFailure(failure);
        mSmsAuthCodeCoolTimePresenterApi.disposeTimer();
        viewApi.onRefreshSmsCodeCoolTime(true, -1);
    }

    private void onCoolTimeTick(final Integer tick) {
        // Zero or below marks the end of the countdown; for example, tick 0 sends (true, 0) and
        // the button becomes enabled again.
        viewApi.onRefreshSmsCodeCoolTime(tick <= 0, tick);
    }

    private void onCertInstallSuccess(final Void data) {
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "证书安装成功");
        // The UI is notified only after checkConfig calls back.
        getWePayApi().checkConfig(this::notifyCertInstalledOnUi);
    }

    private void awaitCertTask(final FutureTask<Either<Failure, Void>> future) {
        try {
            // A Left result goes to onCertInstallFailure and a Right result to
            // onCertInstallSuccess.
            Either<Failure, Void> either = future.get(10, TimeUnit.SECONDS);
            either.either(this::onCertInstallFailure, this::onCertInstallSuccess);
        } catch (Exception e) {
            PLogUtil.e("", e);
            // Any exception from get, including the 10 s timeout, cancels the save task and is
            // reported as a file-read timeout.
            future.cancel(true);
            UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "证书安装失败", null, null, MapX.toMap(new Pair<>("cause", "文件读取超时")));
            handleFailure(new Failure.UnknownError("文件读取超时"));
        }
    }
}
