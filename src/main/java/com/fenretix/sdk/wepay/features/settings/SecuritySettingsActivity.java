/*
 * Shows the wallet security settings: a face-scan pay switch and a password-free pay switch, whose
 * state lives in the evoke data's walletSafe bean, plus rows that push follow-on business flows
 * onto the controller. A press that turns a switch on is never applied directly. The press is
 * rolled back, camera permission is requested and FacePayEnableProxyActivity is launched, and
 * onActivityResult then sets the state. A press that turns a switch off goes through the
 * presenter, which answers with setScanFacePayState/setFreePasswordState or a rollback. The
 * faceScanState and freePasswordState delegates drive the switches, the idle flags block
 * overlapping attempts, and cancelCount with the belt SDK status throttles repeated attempts.
 */
package com.fenretix.sdk.wepay.features.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.WalletSafetyBean;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.CertStatus;
import com.fenretix.sdk.wepay.kernel.biz.bo.CheckPasswordType;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokePlusData;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxControllerActivityDelegate;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.MixinPresenter;
import com.fenretix.sdk.wepay.utils.WeboxPermissionUtils;
import com.fenretix.sdk.wepay.widget.LoadingTip;
import com.fenretix.sensebelt.EhkBeltIdsApi;
import com.fenretix.sensebelt.EhkBeltIdsUsageStatus;
import com.fenretix.sensebelt.EhkBeltIdsUsageStatusListener;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.property.Delegates;

import java.util.Arrays;

@MixinPresenter(SecuritySettingsPresenterImpl.class)
public class SecuritySettingsActivity extends WbxBizBaseAppCompatActivity implements SecuritySettingsView,
        ViewX.OnClickRestrictedListener, CompoundButton.OnCheckedChangeListener, EhkBeltIdsUsageStatusListener {

    /**
     * Request codes passed to FacePayEnableProxyActivity and matched in onActivityResult to tell
     * the two enable flows apart.
     */
    private static final int FACE_SCAN_REQUEST_CODE = 2727;
    private static final int FREE_PAY_REQUEST_CODE = 2728;

    public RelativeLayout userInfoLayout;

    public ViewGroup personAuthLayout;

    public RelativeLayout modifyPasswordLayout;

    public RelativeLayout findPasswordLayout;

    public RelativeLayout certificateLayout;

    public TextView personAuthStatusLabel;

    public ImageView personAuthArrowImage;

    public Switch faceSwitch;

    public RelativeLayout faceSwitchLayout;

    public RelativeLayout freePasswordSwitchLayout;

    public Switch freePasswordSwitch;

    @InjectPresenter
    private SecuritySettingsPresenter mSecuritySettingsPresenter;

    /**
     * True when a face-scan enable attempt may start. onCheckedChanged clears it when an attempt
     * begins; the 500 ms timer, any result for FACE_SCAN_REQUEST_CODE and the enable/disable
     * callbacks set it back.
     */
    public final Delegates<Boolean> faceScanIdle = new Delegates<>(true);

    /**
     * Same busy guard as faceScanIdle, for the password-free switch and FREE_PAY_REQUEST_CODE.
     */
    public final Delegates<Boolean> freePasswordIdle = new Delegates<>(true);

    // Number of cancelled capture attempts; reset once the belt SDK has been released
    public final Delegates<Integer> cancelCount = new Delegates<>(0, (oldValue, newValue) -> {
    });

    /**
     * Stored face-scan state; each set pushes the value onto faceSwitch with setChecked.
     * onCheckedChanged drops changes not made by a press, so these updates never start a request.
     */
    public final Delegates<Boolean> faceScanState = new Delegates<>(false, (oldValue, newValue) -> {
        setFaceSwitchChecked(oldValue, newValue);
    });

    /**
     * Stored password-free state; it drives freePasswordSwitch the same way faceScanState drives
     * faceSwitch.
     */
    public final Delegates<Boolean> freePasswordState = new Delegates<>(false, (oldValue, newValue) -> {
        setFreePasswordSwitchChecked(oldValue, newValue);
    });

    private void markFaceScanIdle() {
        faceScanIdle.set(true);
    }

    private void markFreePasswordIdle() {
        freePasswordIdle.set(true);
    }

    /**
     * Reports Status.SUCCESS with an empty message through the business activity delegate; posted
     * from onInitViewData.
     */
    private void finishWithSuccess() {
        getWbxBizActivityDelegate().onCallback(Status.SUCCESS, "");
    }

    private void setFaceSwitchChecked(Boolean oldValue, Boolean newValue) {
        faceSwitch.setChecked(newValue);
    }

    private void setFreePasswordSwitchChecked(Boolean oldValue, Boolean newValue) {
        freePasswordSwitch.setChecked(newValue);
    }

    private void setPersonAuthVisible(boolean visible) {
        ViewX.visibleOrGone(personAuthLayout, visible);
    }

    /**
     * enableFaceScan and enableFreePassword decide whether each switch row is shown;
     * switchFaceScan and switchFreePassword set the stored state. Runs at init and on each new
     * intent, so it picks up values written by saveWalletSafeSwitch.
     */
    private void refreshSwitches() {
        WalletSafetyBean walletSafety = getWbxBundle().getEvoke().getPlus().getWalletSafe();

        ViewX.visibleOrGone(faceSwitchLayout, walletSafety.enableFaceScan());
        this.faceScanState.set(walletSafety.switchFaceScan());

        ViewX.visibleOrGone(freePasswordSwitchLayout, walletSafety.enableFreePassword());
        this.freePasswordState.set(walletSafety.switchFreePassword());
    }

    /**
     * Permission callback for the face switch. When permission is refused it does nothing, so the
     * switch stays rolled back to off and the busy flag clears on its 500 ms timer.
     */
    private void openFacePayEnable(boolean isWorkPermitted) {
        if (!isWorkPermitted) {
            return;
        }

        FacePayEnableProxyActivity.toHere(this, EvokeCode.ACCESS_SAFETY, FACE_SCAN_REQUEST_CODE);
    }

    /**
     * Launches the same proxy activity as the face switch, but with "OPEN_WITHOUTCODE" instead of
     * an EvokeCode; its result comes back under FREE_PAY_REQUEST_CODE.
     */
    private void openFreePasswordEnable(boolean isWorkPermitted) {
        if (!isWorkPermitted) {
            return;
        }
        FacePayEnableProxyActivity.toHere(this,
                "OPEN_WITHOUTCODE",
                FREE_PAY_REQUEST_CODE);
    }

    /**
     * refreshSwitches touches views, so it is posted to the UI thread.
     */
    public final void refreshSwitchesOnUiThread() {
        AndroidX.runOnUiThread(() -> {
            refreshSwitches();
        });
    }

    /**
     * Rebuilds the evoke data from the inside out. walletSafe is copied with a one-entry map {key:
     * value}, plus is copied with the new walletSafe, evoke is copied with the new plus, and the
     * result goes to updateBranchEvokeData. Example: ("switchFaceScan", true) gives evoke data
     * whose plus.walletSafe reads switchFaceScan true on the next refreshSwitches.
     */
    public final void saveWalletSafeSwitch(String key, boolean value) {
        EvokeData evoke = getWbxBundle().getEvoke();
        EvokePlusData plus = evoke.getPlus();
        WalletSafetyBean copy = plus.getWalletSafe().copy(MapX.toMap(new Pair<String, Boolean>(key, value)));

        EvokePlusData p = plus.copy(MapX.toMap(new Pair<String, WalletSafetyBean>("walletSafe", copy)));

        EvokeData d = evoke.copy(MapX.toMap(new Pair<String, EvokePlusData>("plus", p)));

        getWbxBundle().updateBranchEvokeData(d);
    }

    /**
     * The arrow shows only when authenticated is true; the presenter passes isEnableFaceAuth here.
     */
    private void updatePersonAuthStatus(String statusLabel, boolean authenticated) {
        personAuthStatusLabel.setText(statusLabel);
        ViewX.visibleOrGone(personAuthArrowImage, authenticated);
    }

    /**
     * keepEnabled true only clears the busy flag and leaves the stored state as it was. false
     * forces the state off, saves it and shows the close-success toast.
     */
    @Override
    public void disableFreePassword(boolean keepEnabled) {
        freePasswordIdle.set(true);
        if (!keepEnabled) {
            freePasswordState.set(false);
            saveWalletSafeSwitch("switchFreePassword", false);
            AndroidX.showToast(this, R.string.wbx_sdk_title_tip_close_success, Toast.LENGTH_LONG);

        }
    }

    @Override
    public void disableScanFace(boolean keepEnabled) {
        faceScanIdle.set(true);
        if (!keepEnabled) {
            faceScanState.set(false);
            saveWalletSafeSwitch("switchFaceScan", false);
            AndroidX.showToast(this, R.string.wbx_sdk_title_tip_close_success, Toast.LENGTH_LONG);
        }
    }

    /**
     * Reached from onActivityResult when the password-free flow returns RESULT_OK. It clears the
     * busy flag, turns the state (and so the switch) on, saves it and toasts.
     */
    @Override
    public void enableFreePassword() {
        freePasswordIdle.set(true);
        freePasswordState.set(true);
        saveWalletSafeSwitch("switchFreePassword", true);
        AndroidX.showToast(this, R.string.wbx_sdk_title_tip_open_success, Toast.LENGTH_LONG);
    }

    /**
     * Face-scan counterpart of enableFreePassword, reached on RESULT_OK for
     * FACE_SCAN_REQUEST_CODE.
     */
    @Override
    public void enableScanFace() {
        faceScanIdle.set(true);
        faceScanState.set(true);
        saveWalletSafeSwitch("switchFaceScan", true);
        AndroidX.showToast(this, R.string.wbx_sdk_title_tip_open_success, Toast.LENGTH_LONG);
    }


    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_webox_setting;
    }

    /**
     * Example: the face flow returns RESULT_FAILURE with CANCEL_FLAG true and FAILURE_KEEP false.
     * cancelCount goes from 0 to 1, and disableScanFace(false) turns the state off and saves it. A
     * second such cancel makes it 2, which arms the throttle in onCheckedChanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK means the enable flow finished and the switch now turns on.
        if (requestCode == FACE_SCAN_REQUEST_CODE && RESULT_OK == resultCode) {
            enableScanFace();
        } else if (requestCode == FACE_SCAN_REQUEST_CODE && FacePayEnableProxyActivity.RESULT_FAILURE == resultCode) {
            // Null data counts as neither a manual cancel nor a keep.
            boolean isManualCancelFlag = (data != null) && data.getBooleanExtra("CANCEL_FLAG", false);
            if (isManualCancelFlag) cancelCount.set((cancelCount.get()) + 1);
            disableScanFace(data != null && data.getBooleanExtra("FAILURE_KEEP", false));
        } else if (requestCode == FREE_PAY_REQUEST_CODE && RESULT_OK == resultCode) {
            enableFreePassword();
        } else if (requestCode == FREE_PAY_REQUEST_CODE && FacePayEnableProxyActivity.RESULT_FAILURE == resultCode) {
            boolean isManualCancelFlag = (data != null) && data.getBooleanExtra("CANCEL_FLAG", false);
            if (isManualCancelFlag) cancelCount.set((cancelCount.get()) + 1);
            disableFreePassword(data != null && data.getBooleanExtra("FAILURE_KEEP", false));
        }

        // Clears the busy flag for any result code of the matching request. This covers codes the
        // branches above skip, such as RESULT_CANCELED.
        if (requestCode == FACE_SCAN_REQUEST_CODE) {
            this.faceScanIdle.set(true);
        } else if (requestCode == FREE_PAY_REQUEST_CODE) {
            this.freePasswordIdle.set(true);
        }

    }

    /**
     * After default back handling, disposes the business controller and reports CANCEL with the
     * user-cancelled message.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        getWbxController().disposeBusinessController();
        getWbxBizActivityDelegate().onCallback(Status.CANCEL, getString(R.string.wbx_sdk_biz_callback_result_user_cancelled));
    }

    @Override
    public void onBeltIdsStartInitialize(EhkBeltIdsUsageStatus ehkBeltIdsUsageStatus) {

    }

    @Override
    public void onBeltIdsStartRelease(EhkBeltIdsUsageStatus ehkBeltIdsUsageStatus) {
        // Status changes are ignored once the activity is finishing.
        if (this.isFinishing()) return;

        // Statuses other than RELEASE_COMPLETE leave the counter unchanged.
        if (ehkBeltIdsUsageStatus == EhkBeltIdsUsageStatus.RELEASE_COMPLETE) {
            cancelCount.set(0);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only real user presses count. setChecked calls from the state delegates also land here
        // and are dropped.
        if (buttonView == null || !buttonView.isPressed()) return;

        // After two or more manual cancels, a press is refused while the belt SDK is neither IDLE
        // nor RELEASE_COMPLETE. Example: with cancelCount 2 and any other status, the press shows
        // the too-frequent toast and is rolled back; with IDLE it goes on as normal.
        if (cancelCount.get() > 1) {
            EhkBeltIdsApi api = EhkBeltIdsApi.INSTANCE;
            if (api.getUsageStatus() != EhkBeltIdsUsageStatus.IDLE
                    && api.getUsageStatus() != EhkBeltIdsUsageStatus.RELEASE_COMPLETE) {
                AndroidX.showToast(this, R.string.wbx_sdk_operations_frequent, Toast.LENGTH_LONG);
                if (faceSwitch == buttonView) {
                    onRollbackScanFacePayState();
                }
                if (freePasswordSwitch == buttonView) {
                    onRollbackFreePasswordState();
                }
                return;
            }
        }

        WeboxPermissionUtils.Callback checkPermIsOpenOrNot;
        if (this.faceSwitch == buttonView) {
            // An earlier enable attempt is still marked busy, so this press is undone.
            if (!this.faceScanIdle.get()) {
                this.onRollbackScanFacePayState();
                return;
            }
            // Only an off-to-on press goes on. An on-to-off press while the state is on asks the
            // presenter to close the feature on the server, and the presenter later saves the
            // change or rolls it back. A press that already matches the state just returns.
            if (!isChecked || this.faceScanState.get()) {
                if (!isChecked && this.faceScanState.get()) {
                    mSecuritySettingsPresenter.onHttpCloseScanFacePay();
                }
                return;
            }

            // The switch is rolled back to off at once and becomes checked only when the enable
            // flow succeeds. The 500 ms timer clears the busy flag even if the permission prompt
            // or flow is still open.
            onRollbackScanFacePayState();
            faceScanIdle.set(false);
            getWindow().getDecorView().postDelayed(() -> markFaceScanIdle(), 500);
            checkPermIsOpenOrNot = isWorkPermitted -> openFacePayEnable(isWorkPermitted);
        } else {
            // Presses on any other button are ignored.
            if (this.freePasswordSwitch != buttonView) return;

            if (!this.freePasswordIdle.get()) {
                this.onRollbackFreePasswordState();
                return;
            }

            if (!isChecked || this.freePasswordState.get()) {
                if (!isChecked && this.freePasswordState.get()) {
                    mSecuritySettingsPresenter.onHttpPaycodeFreePasswordPayClose();
                }
                return;
            }

            onRollbackFreePasswordState();
            freePasswordIdle.set(false);
            getWindow().getDecorView().postDelayed(() -> markFreePasswordIdle(), 500);
            checkPermIsOpenOrNot = isWorkPermitted -> openFreePasswordEnable(isWorkPermitted);
        }
        // Both branches reach here with their own callback; the enable activity opens only if
        // camera permission is granted.
        WeboxPermissionUtils.requestCameraByPortraitCapture(this, checkPermIsOpenOrNot);
    }

    /**
     * Nothing happens while the support bar refuses biz access. Each handled row shows loading,
     * pushes one or more EvokeCodes with evoke data that may be amended, and then calls
     * nextBusiness on the delegate that pushBusiness returns.
     */
    @Override
    public void onClickRestricted(View view) {
        if (!getWbxSupportBar().isAllowBizAccessing()) return;

        WbxControllerActivityDelegate nextBusines;
        if (view == userInfoLayout) {
            getWbxFailureHandler().handlerLoading(true);
            nextBusines = getWbxController().pushBusiness(EvokeCode.USER_INFO, getWbxBundle().getEvoke());
        } else if (view == personAuthLayout) {
            // AUTH_PERSON opens only when the last successful person-auth query reported face auth
            // enabled. Otherwise, including before any query succeeds, the row toasts (duration 1
            // is Toast.LENGTH_LONG) and returns without loading.
            if (mSecuritySettingsPresenter.isEnableFaceAuth()) {
                getWbxFailureHandler().handlerLoading(true);
                nextBusines = getWbxController().pushBusiness(EvokeCode.AUTH_PERSON, getWbxBundle().getEvoke());
            } else {
                AndroidX.showToast(this, R.string.wbx_sdk_portrait_auth_passed, 1);
                return;
            }
        } else if (view == modifyPasswordLayout) {
            getWbxFailureHandler().handlerLoading(true);
            // The copied evoke data carries checkPwdType MODIFY_PAYMENT_PASSWORD into the three
            // pushed steps.
            EvokeData updatedEvoke = getWbxBundle().getEvoke()
                    .copy(MapX.toMap(new Pair<String, CheckPasswordType>("checkPwdType", CheckPasswordType.MODIFY_PAYMENT_PASSWORD)));
            nextBusines = getWbxController().pushBusiness(Arrays.asList(
                    EvokeCode.CHECK_PASSWORD,
                    EvokeCode.SETUP_PAY_PASSWORD,
                    EvokeCode.ACCESS_EVOKE_RESULT
            ), updatedEvoke);
        } else if (view == findPasswordLayout) {
            getWbxFailureHandler().handlerLoading(true);
            // FORGET_PAYMENT_PASSWORD goes with the six-step recovery chain below, which ends in
            // SETUP_PAY_PASSWORD and ACCESS_EVOKE_RESULT.
            EvokeData updatedEvoke = getWbxBundle().getEvoke()
                    .copy(MapX.toMap(new Pair<String, CheckPasswordType>("checkPwdType", CheckPasswordType.FORGET_PAYMENT_PASSWORD)));
            nextBusines = getWbxController().pushBusiness(Arrays.asList(
                    EvokeCode.FIND_PAY_PASSWORD,
                    EvokeCode.ADD_BANK_CARD,
                    EvokeCode.CHECK_SMS,
                    EvokeCode.BIND_BANK_CARD_QUERY,
                    EvokeCode.SETUP_PAY_PASSWORD,
                    EvokeCode.ACCESS_EVOKE_RESULT
            ), updatedEvoke);
        } else if (view == certificateLayout) {
            getWbxFailureHandler().handlerLoading(true);
            // certStatus UPDATE is handed to VERIFY_CERT followed by AUTH_USER.
            EvokeData updatedEvoke = getWbxBundle().getEvoke()
                    .copy(MapX.toMap(new Pair<String, CertStatus>("certStatus", CertStatus.UPDATE)));

            nextBusines = getWbxController().pushBusiness(Arrays.asList(
                    EvokeCode.VERIFY_CERT,
                    EvokeCode.AUTH_USER), updatedEvoke);

        } else {
            // Clicks on other views leave before loading is shown.
            return;
        }
        nextBusines.nextBusiness();
    }

    /**
     * The view fields stay null until this runs; onResume, onPause and refreshSwitches dereference
     * them.
     */
    @Override
    public void onInitView() {
        super.onInitView();
        this.userInfoLayout = findViewById(R.id.rl_user_info);

        this.personAuthLayout = findViewById(R.id.personAuthLL);

        this.modifyPasswordLayout = findViewById(R.id.rl_modify);

        this.findPasswordLayout = findViewById(R.id.rl_find);

        this.certificateLayout = findViewById(R.id.rl_certificate);

        this.personAuthStatusLabel = findViewById(R.id.personAuthStatusLabel);

        this.personAuthArrowImage = findViewById(R.id.personAuthLeftArrowImg);

        this.faceSwitch = findViewById(R.id.switch_face);
        this.faceSwitchLayout = findViewById(R.id.rl_face_switch);


        this.freePasswordSwitchLayout = findViewById(R.id.rl_free_pwd_pay_switch);
        this.freePasswordSwitch = findViewById(R.id.free_pwd_pay_switch);
    }

    /**
     * Sets the title, loads switch state, registers for belt SDK status, then posts the success
     * callback.
     */
    @Override
    public void onInitViewData(@Nullable Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);
        this.getWbxSupportBar().getLabelTextView().setText(R.string.wbx_sdk_title_security_settings);

        refreshSwitchesOnUiThread();
        // Unregistered in onStop when finishing, otherwise in onDestroy.
        EhkBeltIdsApi.INSTANCE.registerListener(this);

        AndroidX.runOnUiThread(() -> {
            finishWithSuccess();
        }, true);
    }

    /**
     * Hides any loading tip, reloads the switches from the current evoke data and re-queries
     * person-auth status.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LoadingTip.getInstance().hide(this);
        refreshSwitchesOnUiThread();
        mSecuritySettingsPresenter.onHttpQueryPersonAuthStatus();
    }

    /**
     * While paused, switch changes and row clicks reach no handler; onResume attaches them again.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.faceSwitch.setOnCheckedChangeListener(null);
        this.freePasswordSwitch.setOnCheckedChangeListener(null);
        ViewX.setOnClickRestrictedListener(null,
                this.userInfoLayout,
                this.personAuthLayout,
                this.modifyPasswordLayout,
                this.findPasswordLayout,
                this.certificateLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.faceSwitch.setOnCheckedChangeListener(this);
        this.freePasswordSwitch.setOnCheckedChangeListener(this);
        ViewX.setOnClickRestrictedListener(this,
                this.userInfoLayout,
                this.personAuthLayout,
                this.modifyPasswordLayout,
                this.findPasswordLayout,
                this.certificateLayout);
    }

    /**
     * Sets freePasswordState to its current value. The switch's checked state changes only through
     * that delegate's listener, never from the press itself.
     */
    @Override
    public void onRollbackFreePasswordState() {
        freePasswordState.set(freePasswordState.get());
    }

    @Override
    public void onRollbackScanFacePayState() {
        faceScanState.set(faceScanState.get());
    }

    /**
     * The presenter calls this from network callbacks, so the visibility change is posted to the
     * UI thread.
     */
    @Override
    public void onShowPersonAuthLayout(boolean isShow) {
        AndroidX.runOnUiThread(() -> {
            setPersonAuthVisible(isShow);
        });
    }

    /**
     * Re-queries on every start, so the person-auth row is refreshed each time the screen comes
     * back into view.
     */
    @Override
    public void onStart() {
        super.onStart();
        mSecuritySettingsPresenter.onHttpQueryPersonAuthStatus();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.isFinishing()) {
            EhkBeltIdsApi.INSTANCE.unregisterListener(this);
        }
    }

    @Override
    public void onDestroy() {
        if (!this.isFinishing()) {
            EhkBeltIdsApi.INSTANCE.unregisterListener(this);
        }
        super.onDestroy();
    }

    /**
     * Called after a successful server close. The value is saved before the state is set, so a
     * later refreshSwitches reads the same value.
     */
    @Override
    public void setFreePasswordState(boolean enabled) {
        saveWalletSafeSwitch("switchFreePassword", enabled);
        freePasswordState.set(enabled);
    }

    @Override
    public void setPersonAuthStatus(String statusLabel, boolean authenticated) {
        AndroidX.runOnUiThread(() -> updatePersonAuthStatus(statusLabel, authenticated));
    }

    @Override
    public void setScanFacePayState(boolean enabled) {
        saveWalletSafeSwitch("switchFaceScan", enabled);
        faceScanState.set(enabled);
    }
}
