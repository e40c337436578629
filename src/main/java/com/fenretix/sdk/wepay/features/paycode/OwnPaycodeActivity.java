/*
 * Hosts the user's own payment-code screen: the presenter chooses the content, and replaceFragment
 * swaps it into the container on the UI thread. The "more" button opens a bottom dialog; an OK
 * result from it asks the presenter to show the close alert. Free-password auth goes from
 * AuthFreePasswordWebDialog to a camera permission request and then to FacePayEnableProxyActivity,
 * and its result, with the 30-day flag, is recorded through the presenter. Success is reported
 * once view data is set up, and cancel is reported on back press.
 */
package com.fenretix.sdk.wepay.features.paycode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.features.NetworkChangeCompatDelegate;
import com.fenretix.sdk.wepay.features.NetworkChangeCompatDelegateImpl;
import com.fenretix.sdk.wepay.features.settings.FacePayEnableProxyActivity;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.InjectDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxMixinActivityDelegate;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.MixinPresenter;
import com.fenretix.sdk.wepay.utils.WeboxPermissionUtils;
import com.fenretix.sensebelt.EhkBeltIdsApi;
import com.fenretix.sensebelt.EhkBeltIdsUsageStatus;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ViewX;

@WbxMixinActivityDelegate(append = true, value = NetworkChangeCompatDelegateImpl.class)
@MixinPresenter(OwnPaycodePresenter.class)
public class OwnPaycodeActivity extends WbxBizBaseAppCompatActivity implements OwnPaycodeApi,
        ViewX.OnClickRestrictedListener {
    @InjectDelegate(NetworkChangeCompatDelegateImpl.class)
    private NetworkChangeCompatDelegate mNetworkChangeCompatDelegate;
    @InjectPresenter
    private OwnPaycodePresenterApi mOwnPaycodePresenterApi;
    public AppCompatImageButton moreButton;
    public FrameLayout paycodeContainer;

    private void callbackSuccess() {
        getWbxBizActivityDelegate().onCallback(Status.SUCCESS, "");
    }

    /**
     * Cancel path of the auth dialog: it closes the dialog activity and still records the
     * timestamp with the 30-day flag.
     */
    private void finishAndMarkFreePasswordAuth(Activity activity, Boolean no30DayReminder) {
        activity.finish();
        mOwnPaycodePresenterApi.addMarkFreePasswordAuthOpenTimestamp(no30DayReminder);
    }

    public void checkAuthFreePasswordDelegate() {
        getOwnPaycodePresenterApi().checkAuthFreePassword();
    }

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_own_paycode;
    }

    @Override
    public NetworkChangeCompatDelegate getNetworkChangeCompatDelegate() {
        return mNetworkChangeCompatDelegate;
    }

    @Override
    public OwnPaycodePresenterApi getOwnPaycodePresenterApi() {
        return mOwnPaycodePresenterApi;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Activity.RESULT_OK == resultCode && 1122 == requestCode) {
            mOwnPaycodePresenterApi.showPaycodeCloseAlertDialog();
        } else if (Activity.RESULT_OK == resultCode && FacePayEnableProxyActivity.REQUEST_CODE_FREE_PASSWORD_PAY == requestCode) {
            // The flag was put into the intent handed to FacePayEnableProxyActivity in
            // onShowFreePasswordAuthDialog; missing data or a missing extra gives false.
            boolean no30DayReminder = data != null && data.getBooleanExtra("RESULT_AUTH_30_DAY", false);
            mOwnPaycodePresenterApi.addMarkFreePasswordAuthOpenTimestamp(no30DayReminder);
            AndroidX.showToast(this, R.string.wbx_sdk_title_tip_enable_password_free_payment);
        } else if (FacePayEnableProxyActivity.REQUEST_CODE_FREE_PASSWORD_PAY == requestCode) {
            AndroidX.showToast(this, R.string.wbx_sdk_tip_failed_enable_free_password, Toast.LENGTH_LONG);
        } else if (6775 == requestCode) {
            // The card list is started from this activity for the display fragment, which takes
            // the chosen card.
            Fragment fragment = getSupportFragmentManager().findFragmentById(paycodeContainer.getId());
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        getWbxBizActivityDelegate().onCallback(Status.CANCEL,
                getString(R.string.wbx_sdk_tip_user_exited_own_payment_code));
    }

    @Override
    public void onClickRestricted(View v) {
        if (v == moreButton) {
            startActivityForResult(new Intent(this, OwnPaycodeBottomDialogActivity.class),
                    1122);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the window flags supplied by WbxContext before any content is shown.
        getWindow().addFlags(WbxContext.getInstance().getFlagSecure());
    }

    @Override
    public void onInitView() {
        super.onInitView();
        moreButton = findViewById(R.id.btn_more);
        paycodeContainer = findViewById(R.id.fl_paycode);
        // The views are looked up first because showFragment needs paycodeContainer's id when the
        // presenter posts the layout.
        mOwnPaycodePresenterApi.postDisplayLayout();
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);
        getWbxSupportBar().getLabelTextView().setText(R.string.wbx_sdk_title_own_paycode);

        // Success is reported on the UI thread once the title is set.
        AndroidX.runOnUiThread(this::callbackSuccess, true);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mOwnPaycodePresenterApi.postAvailableNetworkWithDisplayLayout();
        // The presenter is still asked to refresh the layout even when the activity is finishing;
        // only the card reload is skipped.
        if (isFinishing()) {
            return;
        }
        Fragment fragment = getSupportFragmentManager()
                .findFragmentById(paycodeContainer.getId());
        // Only the display fragment clears its card cache and reloads; any other fragment in the
        // container is left alone.
        if (fragment instanceof OwnPaycodeDisplayFragment) {
            ((OwnPaycodeDisplayFragment) fragment).clearCardCacheAndReload();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is removed on pause and set again on resume, so the more button responds
        // only while the screen is in the foreground.
        ViewX.setOnClickRestrictedListener(null, moreButton);
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewX.setOnClickRestrictedListener(this, moreButton);
    }

    @Override
    public void onShowFreePasswordAuthDialog() {
        EhkBeltIdsUsageStatus usageStatus = EhkBeltIdsApi.INSTANCE.getUsageStatus();
        // The dialog opens only when the usage status is IDLE or RELEASE_COMPLETE; in any other
        // state the request is silently dropped.
        if (usageStatus != EhkBeltIdsUsageStatus.IDLE && usageStatus != EhkBeltIdsUsageStatus.RELEASE_COMPLETE) {
            return;
        }

        AuthFreePasswordWebDialog.toHere(this, FacePayEnableProxyActivity.REQUEST_CODE_FREE_PASSWORD_PAY,
                (activity, no30DayReminder) -> WeboxPermissionUtils.requestCameraByPortraitCapture(activity, getGranted -> {
                    if (!getGranted) {
                        return;
                    }
                    FacePayEnableProxyActivity.toHere(activity, "OPEN_WITHOUTCODE",
                            FacePayEnableProxyActivity.REQUEST_CODE_FREE_PASSWORD_PAY,
                            new Intent().putExtra("RESULT_AUTH_30_DAY", no30DayReminder));
                }),
                (activity, no30DayReminder) -> finishAndMarkFreePasswordAuth(activity, no30DayReminder));
    }

    @Override
    public void postMoreButtonVisible(boolean isOwner) {
        ViewX.visibleOrInvisible(moreButton, isOwner);
    }

    @Override
    public void replaceFragment(Fragment fragment) {
        AndroidX.runOnUiThread(() -> showFragment(fragment));
    }

    private void showFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment oldFragment = manager.findFragmentById(paycodeContainer.getId());
        FragmentTransaction transaction = manager.beginTransaction();

        // If the container is empty, the fragment is added and tagged with its class name; if a
        // fragment of another class is there, it is hidden and a tagged instance is shown or the
        // new fragment replaces it; if the class is the same, nothing changes and the passed
        // fragment is dropped.
        if (oldFragment == null) {
            transaction.add(paycodeContainer.getId(), fragment, fragment.getClass().getCanonicalName());
        } else if (oldFragment.getClass() != fragment.getClass()) {
            transaction.hide(oldFragment);
            Fragment found = manager.findFragmentByTag(fragment.getClass().getCanonicalName());
            if (found == null) {
                transaction.replace(paycodeContainer.getId(), fragment, fragment.getClass().getCanonicalName());
            } else {
                transaction.show(found);
            }
        }
        // commitAllowingStateLoss lets the swap go through after the state has been saved instead
        // of throwing, but the change may be lost on restore.
        transaction.commitAllowingStateLoss();

    }
}
