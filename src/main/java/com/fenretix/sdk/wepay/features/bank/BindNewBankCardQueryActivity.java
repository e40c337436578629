/*
 * Shows the outcome of binding a new bank card and decides where the business chain goes next. The
 * presenter reports a Status through onBindNewBankCardQuery, and updateQueryStatus redraws the
 * progress view and the finish button on the UI thread. Clicking the finish button goes through
 * onBackPressed, just like the back key. Status NONE asks for confirmation, SUCCESS advances or
 * ends the chain, and any other status returns to fromEvokeCode. fromEvokeCode is restored from
 * the intent extra KEY_FROM_EVOKE_CODE through saveInstancePool.
 */
package com.fenretix.sdk.wepay.features.bank;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.WbxSdkConstants;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.CheckPasswordType;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxControllerActivityDelegate;
import com.fenretix.sdk.wepay.platform.bundle.SaveInstance;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.MixinPresenter;
import com.fenretix.sdk.wepay.widget.Alert2ChooseDialog;
import com.fenretix.sdk.wepay.widget.ContentLoadingProgressView;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.function.Supplier;

import java.util.Arrays;
import java.util.Map;

@MixinPresenter(BindNewBankCardQueryPresenterImpl.class)
public class BindNewBankCardQueryActivity extends WbxBizBaseAppCompatActivity implements BindNewBankCardQueryView, ViewX.OnClickRestrictedListener {
    /**
     * Business to return to on failure, timeout or cancel. When it is null, ADD_BANK_CARD is used.
     */
    @SaveInstance("KEY_FROM_EVOKE_CODE")
    public EvokeCode fromEvokeCode;

    @InjectPresenter
    public BindNewBankCardQueryPresenter mBindNewBankCardQueryPresenter;
    public ContentLoadingProgressView progressView;
    public Button finishButton;

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_bind_bank_card;
    }

    @Override
    public void onBackPressed() {
        Status status = mBindNewBankCardQueryPresenter.getStatus();
        // While the status is NONE, the loading state in updateQueryStatus, back opens a
        // two-choice alert instead of leaving. setupAlertDialog makes its cancel choice go back.
        if (status == Status.NONE) {
            getWbxFailureHandler().postShowAlertDialog(
                    getString(R.string.wbx_sdk_tip_query_bank_card_info),
                    getString(R.string.wbx_sdk_rebind_new_bank_card),
                    getString(R.string.wbx_sdk_continue_query),
                    dialog -> setupAlertDialog(dialog)
            );
            return;
        }
        if (status == Status.SUCCESS) {
            super.onBackPressed();
            // Evoked on its own, ADD_BANK_CARD ends with this step: it reports and ends the chain.
            if (!getWbxController().hasNextBusiness()) {
                getWbxController().disposeBusinessController();
                getWbxBizActivityDelegate().onCallback(com.fenretix.sdk.wepay.interfaces.Status.SUCCESS, "");
                return;
            }
            WbxControllerActivityDelegate controllerActivityDelegate;
            // Removes the current evoke code's business, and the returned delegate is then used
            // for the pushes and for nextBusiness below.
            controllerActivityDelegate = getWbxController().removeLeftLinkedQueueWithBusiness(getWbxBundle().getEvokeCode());

            if (getWbxBundle().getEvoke().getCheckPwdType() == CheckPasswordType.FORGET_PAYMENT_PASSWORD) {
                // Password recovery continues with SETUP_PAY_PASSWORD then ACCESS_EVOKE_RESULT.
                // The referrer is ACCESS_SAFETY only when the chain began there, otherwise
                // CHECK_PASSWORD.
                EvokeCode referrer = getWbxBundle().getOriginEvokeCode() != EvokeCode.ACCESS_SAFETY ? EvokeCode.CHECK_PASSWORD : EvokeCode.ACCESS_SAFETY;
                controllerActivityDelegate.pushBusiness(Arrays.asList(EvokeCode.SETUP_PAY_PASSWORD, EvokeCode.ACCESS_EVOKE_RESULT), getWbxBundle().getEvoke(), referrer);
            } else {
                if (getWbxBundle().getOriginEvokeCode() == EvokeCode.ACCESS_SAFETY) {
                    // Outside password recovery, a chain begun from ACCESS_SAFETY also drops
                    // CHECK_PASSWORD before continuing.
                    controllerActivityDelegate.removeLeftLinkedQueueWithBusiness(EvokeCode.CHECK_PASSWORD);
                }
            }
            // Set on every success path that continues the chain, just before nextBusiness.
            WbxContext.getInstance().setReselectBindCard(true);
            controllerActivityDelegate.nextBusiness();
        } else {
            super.onBackPressed();
            // FAILED, TIMEOUT and any other non-NONE status lead back to the business the user
            // came from.
            getWbxController().prevBusiness(this.fromEvokeCode != null ? fromEvokeCode : EvokeCode.ADD_BANK_CARD);
        }
    }

    @Override
    public void onBindNewBankCardQuery(Status status, String reason) {
        // runOnUiThread keeps the view updates on the main thread, whichever thread the presenter
        // reports from.
        runOnUiThread(() -> updateQueryStatus(status, reason));
    }

    @Override
    public void onClickRestricted(View paramView) {
        // Because the click reuses the back logic, the button's effect follows the status. On
        // FAILED, for example, it is labelled rebind and returns to fromEvokeCode.
        onBackPressed();
    }

    @Override
    public void onInitView() {
        super.onInitView();

        progressView = findViewById(R.id.webox_sdk_contentLoadingProgressView);
        finishButton = findViewById(R.id.wbx_btn_finish);
        // Stays hidden until a status other than NONE arrives in updateQueryStatus.
        ViewX.invisible(finishButton);

        if (WbxSdkConstants.INSTANCE.isTestEnvironment()) {
            // Only in the test environment does a long click refetch the bind result through the
            // presenter.
            finishButton.setOnLongClickListener(v -> onFinishButtonLongClick(v));
        }
    }

    @Override
    public void onInitViewData(Bundle paramBundle) {
        super.onInitViewData(paramBundle);

        // The title changes only when the password type is BIND_BANK_CARD; other flows keep the
        // layout's title.
        if (CheckPasswordType.BIND_BANK_CARD == getWbxBundle().getEvoke().getCheckPwdType()) {
            getWbxSupportBar().getLabelTextView().setText(R.string.wbx_sdk_add_bank_card1);
        }
        getWbxBizActivityDelegate().setButtonWidgetDecorationByEnable(finishButton, true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The click listener is detached on pause and reattached on resume, so clicks act only
        // while the screen is resumed.
        ViewX.setOnClickRestrictedListener(null, finishButton);
    }

    @Override
    public void onResume() {
        super.onResume();

        ViewX.setOnClickRestrictedListener(this, finishButton);
    }

    @Override
    public Map<String, Supplier<?>> saveInstancePool() {
        return MapX.toMap(new Pair[]{
                new Pair("KEY_FROM_EVOKE_CODE", (Supplier<Object>) () -> getIntent().getParcelableExtra("KEY_FROM_EVOKE_CODE"))
        });
    }

    private void updateQueryStatus(Status status, String reason) {
        if (status == Status.SUCCESS) {
            // The success label prefers the evoke's cashCounterResultLabel and falls back to a
            // default text when that is empty. The button reads next during password recovery and
            // finish otherwise, and the up arrow is hidden.
            String label = getWbxBundle().getEvoke().getCashCounterResultLabel();
            progressView.setTextLabel(ContentLoadingProgressView.Status.SUCCESS, TextUtils.isEmpty(label) ? getString(R.string.wbx_sdk_successful_operation_hint) : label);
            this.finishButton.setText(getWbxBundle().getEvoke().getCheckPwdType() == CheckPasswordType.FORGET_PAYMENT_PASSWORD ? R.string.wbx_sdk_next : R.string.wbx_sdk_submit_finish);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }

        } else if (status == Status.FAILED) {
            progressView.setTextLabel(
                    ContentLoadingProgressView.Status.FAILED,
                    TextUtils.isEmpty(reason) ? getString(R.string.wbx_sdk_bind_card_failed1) : reason
            );
            this.finishButton.setText(R.string.wbx_sdk_rebind_new_bank_card);
        } else {
            // A status reaching this branch other than TIMEOUT shows loading and hides the button.
            // TIMEOUT shows a failed label with timeout text and a rebind button.
            if (status != Status.TIMEOUT) {
                progressView.setStatus(ContentLoadingProgressView.Status.LOADING);
                ViewX.invisible(finishButton);
            } else {
                progressView.setTextLabel(ContentLoadingProgressView.Status.FAILED, getString(R.string.wbx_sdk_bind_new_bank_card_timeout));
                this.finishButton.setText(R.string.wbx_sdk_rebind_new_bank_card);
            }
        }

        // Any status but NONE shows the button and dismisses the confirmation alert opened by
        // onBackPressed, so a result arriving while that alert is up closes it.
        if (status != Status.NONE) {
            ViewX.visible(finishButton);
            getWbxFailureHandler().dismissAlertDialog();
        }
    }

    private void setupAlertDialog(Alert2ChooseDialog dialog) {
        if (dialog instanceof Alert2ChooseDialog) {
            Alert2ChooseDialog chooseDialog = (Alert2ChooseDialog) dialog;
            chooseDialog.setNegativeTextColor(ContextCompat.getColor(this, R.color.wbx_sdk_b3b3b3));
            // The cancel choice leaves this screen through the activity's own super.onBackPressed
            // and returns to fromEvokeCode, or ADD_BANK_CARD when null.
            chooseDialog.setOnCancleClickListener(text -> {
                super.onBackPressed();
                getWbxController().prevBusiness(fromEvokeCode != null ? fromEvokeCode : EvokeCode.ADD_BANK_CARD);
            });
        }
    }

    private boolean onFinishButtonLongClick(View v) {
        mBindNewBankCardQueryPresenter.onHttpFetchBindCardResult();
        // Returning true consumes the long click, so the normal click, which would run
        // onBackPressed, does not follow.
        return true;
    }
}
