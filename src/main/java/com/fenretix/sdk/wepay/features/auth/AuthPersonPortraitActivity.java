/*
 * Runs person portrait authentication. The flow is: submit button, then camera permission, then
 * the presenter fetches a live-auth token, then the face liveness bottom sheet opens, then a
 * server auth request runs, then the result is shown. The activity also listens to EhkBeltIdsApi
 * usage status: if the engine is busy at start, a spinner replaces the button until
 * RELEASE_COMPLETE arrives. Callbacks that close the liveness sheet pass the next UI step as a
 * Blocker to its finish, or run it at once when the sheet is already gone or finishing.
 */
package com.fenretix.sdk.wepay.features.auth;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.features.sensetime.IWbxLiveAuth;
import com.fenretix.sdk.wepay.features.sensetime.IWbxLiveAuthCallbacks;
import com.fenretix.sdk.wepay.features.sensetime.WbxFaceLiveAuthBottomSheetActivity;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.MixinPresenter;
import com.fenretix.sdk.wepay.utils.WeboxPermissionUtils;
import com.fenretix.sensebelt.EhkBeltIdsApi;
import com.fenretix.sensebelt.EhkBeltIdsUsageStatus;
import com.fenretix.sensebelt.EhkBeltIdsUsageStatusListener;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.function.Blocker;
import com.fenretix.utils.function.Consumer;

@MixinPresenter(AuthPersonPortraitPresenterImpl.class)
public class AuthPersonPortraitActivity extends WbxBizBaseAppCompatActivity
        implements AuthPersonPortraitView, ViewX.OnClickRestrictedListener, IWbxLiveAuthCallbacks, EhkBeltIdsUsageStatusListener {

    /**
     * Bound in onInitView. stateTv shows progress and success text, while errorTv shows failure
     * messages, and the code swaps their visibility.
     */
    public TextView errorTv;
    public TextView stateTv;
    public TextView submitBtn;
    public ContentLoadingProgressBar loadingProgressBar;

    @InjectPresenter
    private AuthPersonPortraitPresenter mPresenter;

    /**
     * Set through onWbxLiveAttach when the liveness sheet attaches, and closed by finish together
     * with this activity.
     */
    public IWbxLiveAuth wbxLiveAuth;

    /**
     * Hides stateTv only when the spinner was showing, meaning the init hint from onInitViewData
     * is on screen. The visibility check must run before the spinner is hidden below.
     */
    private void showSubmitState() {

        if (ViewX.isVisible(loadingProgressBar))
            ViewX.visibleOrInvisible(stateTv, false);

        ViewX.visibleOrInvisible(submitBtn, true);
        ViewX.visibleOrInvisible(loadingProgressBar, false);
    }

    @Override
    public void finish() {
        // Any attached liveness sheet is closed first; wbxLiveAuth stays null when none attached.
        ObjectX.safeRun(wbxLiveAuth, (Consumer<IWbxLiveAuth>) IWbxLiveAuth::finish);
        super.finish();
    }

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_auth_portrait_face;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When the screen is part of an auth chain or was evoked directly as AUTH_PERSON, back
        // ends the whole business with FAIL and a "user canceled" message. Otherwise back returns
        // to the previous business.
        if (getWbxBundle().isAuthItem() || getWbxBundle().getOriginEvokeCode() == EvokeCode.AUTH_PERSON) {
            getWbxBizActivityDelegate().onCallback(Status.FAIL, getString(R.string.wbx_sdk_biz_user_canceled_authentication_hint));
            getWbxController().disposeBusinessController();
        } else {
            getWbxController().prevBusiness();
        }
    }

    @Override
    public void onBeltIdsStartInitialize(EhkBeltIdsUsageStatus status) {

    }

    @Override
    public void onBeltIdsStartRelease(EhkBeltIdsUsageStatus status) {
        // Status changes arriving after the activity starts finishing are ignored.
        if (isFinishing()) return;
        if (status == EhkBeltIdsUsageStatus.RELEASE_COMPLETE) {
            // Posted with runOnUiThread so the view changes run on the main thread, whichever
            // thread reports the status.
            runOnUiThread(this::showSubmitState);
        }
    }

    @Override
    public void onClickRestricted(View v) {
        // Clicks are ignored while the support bar does not allow business access.
        if (!getWbxSupportBar().isAllowBizAccessing())
            return;
        setStateHint(getString(R.string.wbx_sdk_txt_checking));

        // The permission result arrives in onCameraPermission.
        WeboxPermissionUtils.requestCameraByPortraitCapture(this, this::onCameraPermission);
    }

    @Override
    public void onInitView() {
        super.onInitView();
        errorTv = findViewById(R.id.errorTv);
        stateTv = findViewById(R.id.stateTv);
        submitBtn = findViewById(R.id.submitBtn);
        loadingProgressBar = findViewById(R.id.loadingProgressBar);
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);
        final EhkBeltIdsApi api = EhkBeltIdsApi.INSTANCE;
        // This registration is undone in onStop when finishing, and again in onDestroy.
        api.registerListener(this);

        loadingProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.wbx_sdk_ea6222), PorterDuff.Mode.MULTIPLY);

        getWbxSupportBar().getLabelTextView().setText(R.string.wbx_sdk_person_auth);
        getWbxBizActivityDelegate().setButtonWidgetDecorationByEnable(submitBtn, true);

        // The engine is neither idle nor released, so the init hint and spinner replace the button
        // until onBeltIdsStartRelease sees RELEASE_COMPLETE.
        if (api.getUsageStatus() != EhkBeltIdsUsageStatus.IDLE && api.getUsageStatus() != EhkBeltIdsUsageStatus.RELEASE_COMPLETE) {
            stateTv.setText(R.string.wbx_sdk_portrait_capture_init);
            ViewX.visibleOrInvisible(stateTv, true);
            ViewX.visibleOrInvisible(submitBtn, false);
            ViewX.visibleOrInvisible(loadingProgressBar, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The click listener exists only between onResume and onPause, so clicks while paused do
        // nothing.
        ViewX.setOnClickRestrictedListener(null, submitBtn);
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewX.setOnClickRestrictedListener(this, submitBtn);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistered here only when finishing, otherwise in onDestroy. A plain stop, such as
        // while the capture sheet is in front, keeps receiving release events.
        if (isFinishing())
            EhkBeltIdsApi.INSTANCE.unregisterListener(this);
    }

    @Override
    public void onDestroy() {
        // Also covers a destroy that was not preceded by a finishing stop.
        EhkBeltIdsApi.INSTANCE.unregisterListener(this);
        super.onDestroy();
    }


    @Override
    public void onWbxLiveAttach(@Nullable IWbxLiveAuth instance) {
        wbxLiveAuth = instance;
    }

    @Override
    public void onWbxLiveAuthFailure(@Nullable IWbxLiveAuth wbxAuthDialog, int code, @Nullable String errorTitle, @Nullable String errorMessage, @Nullable String serverMessage) {
        // Deferred so the failure UI appears only after the sheet has closed.
        final Blocker blocker = () -> showDetectFailure(serverMessage, errorMessage);


        // Stops analysis before closing, so no further frames are analysed.
        if (wbxAuthDialog != null) wbxAuthDialog.stopAnalyze();
        if (wbxAuthDialog != null && !wbxAuthDialog.isFinishing()) {
            wbxAuthDialog.finish(blocker);
        } else {
            blocker.block();
        }
    }

    @Override
    public void onWbxLiveAuthSuccess(@Nullable IWbxLiveAuth instance) {
        if (instance != null) instance.stopAnalyze();
        // Liveness passing locally is not final. The server auth decides, and its result goes to
        // onLiveAuthFinished.
        mPresenter.onHttpAuthPerson((success, serverMessage) -> onLiveAuthFinished(instance, success, serverMessage));
    }

    @Override
    public void setStateHint(String tips) {
        stateTv.setText(tips);
    }

    private void onLiveAuthFinished(@Nullable IWbxLiveAuth auth, Boolean success, String serverMessage) {
        // Uses the same close-then-run pattern as onWbxLiveAuthFailure.
        if (auth != null) auth.stopAnalyze();
        final Blocker blocker = () -> onAuthResult(success, serverMessage);
        if (auth != null && !auth.isFinishing()) {
            auth.finish(blocker);
        } else {
            blocker.block();
        }
    }

    private void onAuthResult(Boolean success, String serverMessage) {
        // On success: report SUCCESS, dispose the business controller and close the screen. On
        // failure: show the server message and relabel the button so a click starts detection
        // again.
        if (success) {
            ViewX.visibleOrInvisible(stateTv, true);
            ViewX.visibleOrInvisible(errorTv, false);
            stateTv.setText(R.string.wbx_sdk_person_auth_success);
            ViewX.visibleOrInvisible(submitBtn, false);
            getWbxBizActivityDelegate().onCallback(Status.SUCCESS, null);
            getWbxController().disposeBusinessController();
            finish();
        } else {
            ViewX.visibleOrInvisible(stateTv, false);
            ViewX.visibleOrInvisible(errorTv, true);
            errorTv.setText(serverMessage);
            submitBtn.setText(R.string.wbx_sdk_txt_detect_again);
        }
    }

    private void startLiveAuth(@NonNull String accessToken) {
        // This activity is passed as the callback receiver, so the sheet reports back through
        // onWbxLiveAttach and the onWbxLiveAuth methods.
        WbxFaceLiveAuthBottomSheetActivity.toHere(this, accessToken, null, this, true, false);
    }

    private void showDetectFailure(@Nullable String serverMessage, @Nullable String errorMessage) {
        ViewX.visibleOrInvisible(stateTv, false);
        // errorTv is shown only when serverMessage is non-empty. Otherwise errorMessage is written
        // into it while the view stays hidden.
        ViewX.visibleOrInvisible(errorTv, !TextUtils.isEmpty(serverMessage));
        errorTv.setText(TextUtils.isEmpty(serverMessage) ? errorMessage : serverMessage);
        submitBtn.setText(R.string.wbx_sdk_txt_detect_again);
    }

    private void onCameraPermission(final boolean granted) {
        // On denial nothing else runs, and the checking hint set on click remains.
        if (granted) {
            mPresenter.fetchDazzlingColorLiveAuthToken(this::startLiveAuth);
        }
    }
}
