/*
 * Success page shown after an operation finishes; its submit button behaves like Back.
 * onBackPressed chooses what runs next from the origin evoke code. For a password setup or an
 * evoke result, it reports success and disposes the controller. Otherwise it removes the current
 * business from the controller's queue, and also CHECK_PASSWORD for ACCESS_SAFETY, then moves on.
 */
package com.fenretix.sdk.wepay.features.result;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.CheckPasswordType;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.widget.ContentLoadingProgressView;
import com.fenretix.utils.extentions.ViewX;

/**
 * 操作完成类业务的结果页.
 */
public class WbxResultActivity extends WbxBizBaseAppCompatActivity implements
        ViewX.OnClickRestrictedListener {
    public Button submitButton;
    public ContentLoadingProgressView loadingView;

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_result;
    }

    @Override
    public void onBackPressed() {
        // super runs first; after that the controller is told what comes next.
        super.onBackPressed();
        if (getWbxBundle().getOriginEvokeCode() == EvokeCode.ACCESS_SAFETY) {
            // Both removals are chained before nextBusiness, while the default branch below
            // removes only the current evoke code.
            getWbxController()
                    .removeLeftLinkedQueueWithBusiness(getWbxBundle().getEvokeCode())
                    .removeLeftLinkedQueueWithBusiness(EvokeCode.CHECK_PASSWORD)
                    .nextBusiness();
        } else if (getWbxBundle().getOriginEvokeCode() == EvokeCode.SETUP_PAY_PASSWORD
                || getWbxBundle().getOriginEvokeCode() == EvokeCode.ACCESS_EVOKE_RESULT) {
            // Setting the password, or the result page itself, is the whole business: its result
            // goes to the caller and the chain ends, so the business is not started again.
            getWbxBizActivityDelegate().onCallback(Status.SUCCESS, "");
            getWbxController().disposeBusinessController();
        } else {
            getWbxController()
                    .removeLeftLinkedQueueWithBusiness(getWbxBundle().getEvokeCode())
                    .nextBusiness();
        }
    }

    @Override
    public void onClickRestricted(View v) {
        // Taps go through the same routing as the system Back key.
        onBackPressed();
    }

    @Override
    public void onInitView() {
        super.onInitView();
        loadingView = findViewById(R.id.webox_sdk_contentLoadingProgressView);
        submitButton = findViewById(R.id.wbx_btn_finish);
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);

        // For a bind-bank-card password check, the bar title reads as adding a bank card.
        if (CheckPasswordType.BIND_BANK_CARD == getWbxBundle().getEvoke().getCheckPwdType()) {
            getWbxSupportBar().getLabelTextView().setText(R.string.wbx_sdk_add_bank_card);
        }

        ActionBar supportActionBar = getSupportActionBar();
        if (null != supportActionBar) {
            // With no up arrow, the page can only be left through Back or the button, and both
            // route through onBackPressed.
            supportActionBar.setDisplayHomeAsUpEnabled(false);
        }

        loadingView.setTextLabel(ContentLoadingProgressView.Status.SUCCESS,
                getString(R.string.wbx_sdk_successful_operation_hint));

        // Shows the button in its enabled style from the start.
        getWbxBizActivityDelegate().setButtonWidgetDecorationByEnable(this.submitButton, true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The listener is attached only between onResume and onPause.
        ViewX.setOnClickRestrictedListener(null, submitButton);
    }

    @Override
    public void onResume() {
        super.onResume();

        ViewX.setOnClickRestrictedListener(this, submitButton);
    }
}
