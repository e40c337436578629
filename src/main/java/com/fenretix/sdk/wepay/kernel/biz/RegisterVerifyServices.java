/*
 * Groups the verification services. The automatic certificate service generates a certificate,
 * either after a device-nickname permission request when an activity is on top (whatever the grant
 * result) or directly. It requests the certificate with the evoke token, device name and OS
 * version, saves the returned PFX on one handler and waits for it on another, then checks config.
 * On success it enables the certificate and advances the controller. The remaining services each
 * open one activity with the original evoke code, node and launch intent.
 */
package com.fenretix.sdk.wepay.kernel.biz;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;

import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.wepay.domain.bean.GenerateCertResultBean;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.domain.req.AutoGenerateCertBySecretKeyReq;
import com.fenretix.sdk.wepay.features.auth.AuthPhoneNumberActivity;
import com.fenretix.sdk.wepay.features.cert.InstallCertActivity;
import com.fenretix.sdk.wepay.features.funds.FundsConfirmationActivity;
import com.fenretix.sdk.wepay.features.password.CheckPwdActivity;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.network.WePayApi;
import com.fenretix.sdk.wepay.platform.app.Navigation;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.utils.PLogUtil;
import com.fenretix.sdk.wepay.utils.WeboxPermissionUtils;
import com.fenretix.sdk.wepay.widget.LoadingTip;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.function.Function;
import com.fenretix.utils.result.Either;

import java.util.concurrent.FutureTask;

final class RegisterVerifyServices {

    public RegisterVerifyServices() {
    }

    public final static class RegisterAutoCheckCerBizService extends RegisterBaseService {

        private Object onStoreFailed(Failure failure) {
            // Falls back to a fixed message when the failure has no cause, so the callback always
            // has text.
            String cause = !TextUtils.isEmpty(failure.getCause()) ? failure.getCause() : "存储密钥发生错误";
            UserBehaviorTrackService.point(getEvokeCode().name(), "自动下载证书存储失败", null, null, MapX.toMap(new Pair<>("cause", cause)));
            PLogUtil.e(cause);
            onCallback(Status.FAIL, cause);
            // Returns null only to satisfy the Function type that Either.either expects.
            return null;
        }

        private Object onConfigChecked(Void check) {
            WePayApi api = wePayApi.get();

            if (api == null) {
                onCallback(Status.FAIL, "获取密钥配置发生错误");
                return null;
            }

            // onStored, and so the move to the next business, runs only when checkConfig invokes
            // it.
            api.checkConfig(this::onStored);
            return null;
        }

        private void awaitStorage(FutureTask<Either> futureTask) {
            try {
                // get() blocks until saveCertPfx has run; the Failure branch goes to onStoreFailed
                // and the Void branch to onConfigChecked.
                futureTask.get().either((Function<Failure, Object>) this::onStoreFailed, (Function<Void, Object>) this::onConfigChecked);
            } catch (Exception e) {
                // Interruption or an exception from savePfx cancels the task and reports FAIL
                // instead of advancing.
                futureTask.cancel(true);
                onCallback(Status.FAIL, "异步存储数字证书失败");
                PLogUtil.e("异步存储数字证书失败", e);
            } finally {
                // The loader shown by generateCert stays up through the save and is hidden here on
                // every outcome.
                LoadingTip.getInstance().hide();
            }
        }

        private Either saveCertPfx(GenerateCertResultBean certResultBean) throws Exception {
            return WbxContext.getInstance().getKeyStorage().savePfx(certResultBean.getPfx());
        }

        private void onStored() {
            UserBehaviorTrackService.point(getEvokeCode().name(), "自动下载证书存储成功");
            // The certificate is enabled before nextBusiness so that the nodes that follow see it
            // on.
            KeyStorage.getInstance().setEnableCert(true);
            businessController.nextBusiness();
        }

        /**
         *
         * @param cert 这个证书字符串获取存储私钥
         */
        private void onCertGenerated(GenerateCertResultBean cert) {
            if (cert.getStatus() == NetworkApiStatus.SUCCESS) {
                // When the server says no ID card upload is needed, the AUTH_IDCARD_PIC node is
                // marked to be skipped.
                if (!cert.isNeedUploadIdCard())
                    businessController.setSkipNode(EvokeCode.AUTH_IDCARD_PIC);

                // The wait is posted to a different handler from the save: if both ran on one
                // thread, get() would block the very task it waits for.
                FutureTask<Either> futureTask = new FutureTask<>(() -> saveCertPfx(cert));
                WbxContext.getInstance().getEhkTaskHandler().post(futureTask);
                WbxContext.getInstance().getEhkTaskLoaderHandler().post(() -> awaitStorage(futureTask));
            } else {
                // A non-success status hides the loader and reports failure. The flow does not
                // advance.
                LoadingTip.getInstance().hide();
                onCallback(Status.FAIL, "自动下载证书失败");
            }
        }

        /**
         * The permission result is ignored; generation runs whether or not it was granted.
         */
        private void retryGenerate( boolean isGrantedAll) {
            generateCert();
        }

        public final void generateCert() {
            // Shown here and hidden in onDownloadFailed, in the non-success branch of
            // onCertGenerated, or in awaitStorage.
            LoadingTip.getInstance().show();
            wePayApi.get().generateCertBySecretKey(
                    new AutoGenerateCertBySecretKeyReq(
                            businessNode.getEvoke().getToken(),
                            KeyStorage.getInstance().getDeviceName(),
                            KeyStorage.getInstance().getOSVersion()
                    ), this::onCertGenerated, this::onDownloadFailed);
        }

        private void onDownloadFailed(Failure failure) {
            LoadingTip.getInstance().hide();
            UserBehaviorTrackService.point(getEvokeCode().name(), "自动下载证书失败", null, null, MapX.toMap(new Pair<>("cause", failure.getCause())));
            onCallback(Status.FAIL, "自动下载证书失败");
        }

        @Override
        public void handleBusiness() {
            super.handleBusiness();

            // A foreground activity is needed to ask for the permission; without one, generation
            // starts at once.
            Activity activity = WbxContext.getInstance().peekActivity();
            if (activity != null) {
                WeboxPermissionUtils.requestDeviceNickname(activity, this::retryGenerate);
            } else {
                generateCert();
            }
        }
    }

    /**
     * Page-only service: it names its page and opens InstallCertActivity.
     */
    public final static class RegisterManualCheckCerBizService extends RegisterBaseBizService {

        @Override
        public String getPageName() {
            return "唤起手动下载证书页面";
        }

        @Override
        public void navigate() {
            Navigation.toActivity(getContext(), InstallCertActivity.class, originEvokeCode, businessNode, getLaunchIntent());
        }
    }

    /**
     * Opens the same FundsConfirmationActivity as RegisterValidatePasswordBizService; only the
     * page name differs.
     */
    public final static class RegisterSilenceRescindBizService extends RegisterBaseBizService {

        @Override
        public String getPageName() {
            return "沉默验证";
        }

        @Override
        public void navigate() {
            Navigation.toActivity(getContext(), FundsConfirmationActivity.class, originEvokeCode, businessNode, getLaunchIntent());
        }
    }

    public final static class RegisterValidatePasswordBizService extends RegisterBaseBizService {

        @Override
        public String getPageName() {
            return "唤起验证密码页面";
        }

        @Override
        public void navigate() {
            Navigation.toActivity(getContext(), FundsConfirmationActivity.class, originEvokeCode, businessNode, getLaunchIntent());
        }
    }

    public final static class RegisterCheckSMSBizService extends RegisterBaseBizService {

        @Override
        public String getPageName() {
            return "唤起短信验证页面";
        }

        @Override
        public void navigate() {
            // Opens AuthPhoneNumberActivity for SMS verification with the original evoke code and
            // launch intent.
            Navigation.toActivity(getContext(), AuthPhoneNumberActivity.class, originEvokeCode, businessNode, getLaunchIntent());
        }
    }

    public final static class RegisterCheckPasswordBizService extends RegisterBaseBizService {

        @Override
        public String getPageName() {
            return "唤起确认密码页面";
        }

        @Override
        public void navigate() {
            Navigation.toActivity(getContext(), CheckPwdActivity.class, originEvokeCode, businessNode, getLaunchIntent());
        }
    }
}
