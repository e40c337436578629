/*
 * Runs an enable-payment flow for a caller of toHere. After layout it parks the bottom sheet one
 * full height down and requests a live-auth token through WePayApi. On success the sheet slides
 * away and WbxFaceLiveAuthBottomSheetActivity opens with request code 100; a RESULT_OK from that
 * screen triggers the opening call chosen by the parent request code. Failures put a cause in
 * tipText and slide the sheet up, where retry repeats the token request and close finishes. Every
 * setResult here returns the launch intent as data, and finish is overridden so the sheet slides
 * out before the activity ends.
 */
package com.fenretix.sdk.wepay.features.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.DazzlingColorLiveAuthBean;
import com.fenretix.sdk.wepay.domain.bean.FaceSwitchResultInfoBean;
import com.fenretix.sdk.wepay.domain.bean.FreePasswordResultBean;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.domain.req.DazzlingColorLiveAuthReq;
import com.fenretix.sdk.wepay.domain.req.FaceSwitchReq;
import com.fenretix.sdk.wepay.features.sensetime.WbxFaceAuthResultAnimationDelegate;
import com.fenretix.sdk.wepay.features.sensetime.WbxFaceAuthResultAnimationDelegateImpl;
import com.fenretix.sdk.wepay.features.sensetime.WbxFaceLiveAuthBottomSheetActivity;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.network.WePayApi;
import com.fenretix.sdk.wepay.platform.app.WbxBizDialogBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.InjectDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxInvisibleActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxMixinActivityDelegate;
import com.fenretix.sdk.wepay.platform.bundle.SaveInstance;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.utils.ShadowColor;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.function.Supplier;
import com.fenretix.utils.property.Lazy;

import java.util.Map;

@WbxMixinActivityDelegate({
        WbxFailureHandlerActivityDelegateImpl.class,
        WbxInvisibleActivityDelegateImpl.class,
        WbxFaceAuthResultAnimationDelegateImpl.class,
})
public class FacePayEnableProxyActivity extends WbxBizDialogBaseAppCompatActivity implements ViewX.OnClickRestrictedListener {

    public static final int REQUEST_CODE_FREE_PASSWORD_PAY = 2728;

    public static final int REQUEST_CODE_FACE_PAY = 2727;
    // This flag is true only when the face-auth screen came back with no sheet on show. It is
    // false after an unknown parent code or a failure that is not a WbxResultError.
    public static final String KEY_FAILURE_KEEP = "FAILURE_KEEP";
    // This code is distinct from RESULT_OK (-1), RESULT_CANCELED (0) and RESULT_FIRST_USER (1). It
    // is sent with KEY_FAILURE_KEEP and, in one case, KEY_CANCEL_FLAG in its data.
    public static final int RESULT_FAILURE = -4;
    public static final String KEY_CANCEL_FLAG = "CANCEL_FLAG";
    public View bottomSheetContainer;
    public TextView tipText;
    public ImageButton closeButton;
    public Button retryButton;
    @SaveInstance("KEY_BUSINESS_TYPE")
    private String businessType;
    // Holds Integer.MIN_VALUE when the launch extra is missing. That matches neither request code,
    // so retryByParentRequest then finishes with RESULT_FAILURE.
    @SaveInstance("KEY_PARENT_REQUEST_CODE")
    private int parentRequestCode;
    public final Lazy<WePayApi> wePayApi = new Lazy<>(() -> createWePayApi());
    @InjectDelegate(WbxFaceAuthResultAnimationDelegateImpl.class)
    private WbxFaceAuthResultAnimationDelegate mWbxFaceAuthResultAnimationDelegate;
    @InjectDelegate(WbxFailureHandlerActivityDelegateImpl.class)
    private WbxFailureHandlerActivityDelegate mWbxFailureHandlerActivityDelegate;

    // Calls the real finish. The override would start another hide, so the after-hidden callback
    // must call this method instead.
    private void finishDirectly() {
        super.finish();
    }

    private WePayApi createWePayApi() {
        return new WePayApi(this);
    }

    // Posted from onInitView so the measured height is known. Parking the sheet one full height
    // down makes isHideBottomSheet true, so a success hide runs its callback at once and a failure
    // slides the sheet up from below.
    private void revealBottomSheet() {
        bottomSheetContainer.setTranslationY(bottomSheetContainer.getMeasuredHeight());
        bottomSheetContainer.setVisibility(View.VISIBLE);
        startDazzlingColorLiveAuth();
    }

    public static void toHere(Activity activity, EvokeCode requestCode, int requestCodeForResult) {
        toHere(activity, requestCode.name(), requestCodeForResult, null);
    }

    // Loading is switched off again in onLiveAuthResult or onNetworkFailure. This runs on reveal,
    // from the retry button and on a new intent.
    public final void startDazzlingColorLiveAuth() {
        getWbxFailureHandler().handlerLoading(true);
        wePayApi.get().dazzlingColorLiveAuth(new DazzlingColorLiveAuthReq(null, businessType), this::onLiveAuthResult, this::onNetworkFailure);
    }
    // Runs after the face-auth screen returns RESULT_OK. Errors go to onFailure, so only a
    // WbxResultError keeps the activity open for a retry.
    public final void retryByParentRequest() {
        Consumer<Failure> failureConsumer = this::onFailure;
        if (parentRequestCode == REQUEST_CODE_FACE_PAY) {
            getWbxFailureHandler().handlerLoading(true);
            wePayApi.get().faceScanConfigOpen(new FaceSwitchReq(""), this::onFaceSwitchResult, failureConsumer);
        } else if (parentRequestCode == REQUEST_CODE_FREE_PASSWORD_PAY) {
            getWbxFailureHandler().handlerLoading(true);
            wePayApi.get().paycodeFreePasswordPayOpen(new FaceSwitchReq(""), this::onFreePasswordResult, failureConsumer);
        } else {
            // The launch intent, with all of its extras, is sent back as result data together with
            // the flag.
            setResult(RESULT_FAILURE, getIntent().putExtra(KEY_FAILURE_KEEP, false));
            finish();
        }
    }

    public final void showResultSheet() {
        mWbxFaceAuthResultAnimationDelegate.showFaceVerifyBottomSheet(null);
    }

    @Override
    public void finish() {
        // If the sheet is already hidden, the callback runs at once. While a hide is still
        // pending, this request and its callback are dropped, so the activity does not finish in
        // that case.
        mWbxFaceAuthResultAnimationDelegate.hideFaceVerifyBottomSheet(() -> finishDirectly());
    }

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_face_auth_result_bottom_sheet;
    }

    // Returns true on both paths, so back goes through the animated finish unless the superclass
    // already handled it.
    @Override
    public boolean handleBackPressed() {
        if (super.handleBackPressed())
            return true;
        finish();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (100 == requestCode && resultCode == Activity.RESULT_OK) {
            retryByParentRequest();
        } else if (100 == requestCode && resultCode != Activity.RESULT_CANCELED) {
            String reason = data != null ? data.getStringExtra("KEY_REASON") : null;
            tipText.setText(reason);
            showResultSheet();
        } else if (100 == requestCode && !mWbxFaceAuthResultAnimationDelegate.isShowBottomSheet()) {
            setResult(
                    RESULT_FAILURE,
                    getIntent().putExtra(KEY_FAILURE_KEEP, true)
                            .putExtra(KEY_CANCEL_FLAG, resultCode == Activity.RESULT_CANCELED)
            );
            finish();
        }
    }

    @Override
    public void onClickRestricted(View view) {
        // Close sets no result of its own, so the caller gets RESULT_CANCELED unless a result was
        // set earlier.
        if (closeButton == view) {
            finish();
        } else if (retryButton == view) {
            startDazzlingColorLiveAuth();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        getWbxInvisibleActivityDelegate().setShadowColorBeginCreated(ShadowColor.P0);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onInitView() {
        super.onInitView();
        findViewById(R.id.wbx_sdk_face_auth_result_container);
        bottomSheetContainer = findViewById(R.id.wbx_faceAuthResultBottomSheetContainer);
        mWbxFaceAuthResultAnimationDelegate.attachContainer(bottomSheetContainer);
        closeButton = findViewById(R.id.wbx_sdk_face_auth_icon_payment_mode_close_btn);
        tipText = findViewById(R.id.wbx_sdk_face_auth_result_tip_tv);
        retryButton = findViewById(R.id.wbx_sdk_face_auth_retry_submit_btn);
        // attachContainer above must run before this posted reveal, because every show or hide
        // reads the container.
        bottomSheetContainer.post(FacePayEnableProxyActivity.this::revealBottomSheet);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With CLEAR_TOP and SINGLE_TOP from toHere, a relaunch onto the existing instance lands
        // here and restarts the token request.
        startDazzlingColorLiveAuth();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners are cleared while paused and restored in onResume, so taps on close or retry
        // do nothing while paused.
        ViewX.setOnClickRestrictedListener(null, closeButton, retryButton);
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewX.setOnClickRestrictedListener(this, closeButton, retryButton);
    }

    @Override
    public Map<String, Supplier<?>> saveInstancePool() {
        return MapX.toMap(new Pair[]{
                new Pair<String, Supplier<?>>("KEY_BUSINESS_TYPE", () -> getIntent().getStringExtra("KEY_BUSINESS_TYPE")),
                new Pair<String, Supplier<?>>("KEY_PARENT_REQUEST_CODE", () -> getIntent().getIntExtra("KEY_PARENT_REQUEST_CODE", Integer.MIN_VALUE))
        });
    }

    private void openFaceLiveAuth(DazzlingColorLiveAuthBean info) {
        // Example: a 2400 px display, an 80 px status bar and a 168 px app bar give 2152,
        // truncated to int, as the height passed on.
        final int height = (int) (AndroidX.getDisplaySize(this).getHeight() - AndroidX.getStatusBarHeight(this) - getResources().getDimension(R.dimen.wbx_dimen_app_bar_height));
        WbxFaceLiveAuthBottomSheetActivity.toHereForResult(this, info.getAccessToken(), height, 100, false, true);
    }

    private void onLiveAuthResult(DazzlingColorLiveAuthBean info) {
        getWbxFailureHandler().handlerLoading(false);
        if (info.getStatus() == NetworkApiStatus.SUCCESS) {
            // The sheet slides away before the face-auth screen opens. On the first try the sheet
            // is already parked hidden, so the screen opens at once.
            mWbxFaceAuthResultAnimationDelegate.hideFaceVerifyBottomSheet(() -> openFaceLiveAuth(info));
        } else {
            tipText.setText(info.getCause());
            showResultSheet();
        }
    }

    public static void toHere(Activity activity, String businessType, int requestCode) {
        toHere(activity, businessType, requestCode, null);
    }

    private void onFaceSwitchResult(FaceSwitchResultInfoBean info) {
        getWbxFailureHandler().handlerLoading(false);
        // On success this shows a toast, returns the launch intent with RESULT_OK and leaves
        // through the animated finish.
        if (info.getStatus() == NetworkApiStatus.SUCCESS) {
            AndroidX.showToast(this, "开启成功", Toast.LENGTH_SHORT);
            setResult(Activity.RESULT_OK, getIntent());
            finish();
        } else {
            tipText.setText(info.getCause());
            mWbxFaceAuthResultAnimationDelegate.showFaceVerifyBottomSheet(null);
        }
    }

    private void onFailure(Failure failure) {
        // Only a WbxResultError shows its cause for a retry. Any other failure goes to the failure
        // handler and ends with KEY_FAILURE_KEEP false.
        if (failure instanceof Failure.WbxResultError) {
            getWbxFailureHandler().handlerLoading(false);
            tipText.setText(failure.getCause());
            showResultSheet();
        } else {
            getWbxFailureHandler().handleFailure(failure);
            setResult(RESULT_FAILURE, getIntent().putExtra(KEY_FAILURE_KEEP, false));
            finish();
        }
    }

    public static void toHere(Activity activity, String businessType, int requestCode, Intent appWxPayResp) {
        Intent intent  = new Intent(activity, FacePayEnableProxyActivity.class);
        // requestCode doubles as KEY_PARENT_REQUEST_CODE, so launching with REQUEST_CODE_FACE_PAY
        // or REQUEST_CODE_FREE_PASSWORD_PAY picks the opening call. Any appWxPayResp extras ride
        // along and come back in the result data.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("KEY_BUSINESS_TYPE", businessType);
        intent.putExtra("KEY_PARENT_REQUEST_CODE", requestCode);
        if (appWxPayResp != null) {
            intent.putExtras(appWxPayResp);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    private void onFreePasswordResult(FreePasswordResultBean info) {
        getWbxFailureHandler().handlerLoading(false);
        // A SUCCESS status alone is not enough; isWithoutCodeStatus must also be true, otherwise
        // the cause is shown as a failure.
        if (info.getStatus() == NetworkApiStatus.SUCCESS && info.isWithoutCodeStatus()) { /*成功操作*/
            AndroidX.showToast(this, "开启成功", Toast.LENGTH_SHORT);
            setResult(Activity.RESULT_OK, getIntent());
            finish();
        } else {
            tipText.setText(info.getCause());
            mWbxFaceAuthResultAnimationDelegate.showFaceVerifyBottomSheet(null);
        }
    }

    private void onNetworkFailure(Failure failure) {
        getWbxFailureHandler().handlerLoading(false);
        // A fixed network string replaces any failure detail, and retry then repeats the token
        // request.
        tipText.setText(R.string.wbx_sdk_network_abnormal);
        showResultSheet();
    }
}
