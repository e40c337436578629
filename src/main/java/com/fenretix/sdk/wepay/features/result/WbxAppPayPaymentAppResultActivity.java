/*
 * Shows the outcome of an app payment by querying the server with the evoke token, and lets the
 * user finish or query again. onInitViewData tags the submit button PROCESS and sends the first
 * query. showPaymentResult or showNetworkError then sets the icon, the texts and a new
 * SubmitStatus tag, and onClickRestricted reads that tag to decide whether to close or query
 * again. While the result's status is success but its order status is not, the query repeats every
 * second for up to five results, and queryCount carries the count between calls. The WePayApi is
 * built on first use and disposed when the screen stops while finishing.
 */
package com.fenretix.sdk.wepay.features.result;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.AppPayPaymentResultBean;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.network.WePayApi;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.property.Lazy;

/**
 * APP 支付结果
 */
public class WbxAppPayPaymentAppResultActivity extends WbxBizBaseAppCompatActivity implements ViewX.OnClickRestrictedListener {

    /**
     * Stored as a view tag on submitButton; that tag is the only record of which state the screen
     * is in.
     */
    public enum SubmitStatus {PROCESS, SUCCESS, FAIL, TIMEOUT, NETWORK_ABNORMAL}

    public final Lazy<WePayApi> wePayApi = new Lazy<>(this::createWePayApi);

    /**
     * Counts the results received in the current polling run. Only showNetworkError resets it.
     */
    public int queryCount = 0;

    public ContentLoadingProgressBar progressBar;
    public ImageView iconView;
    public TextView titleView;
    public TextView reasonView;
    public Button submitButton;

    @Override
    public void finish() {
        super.finish();
        // Runs on every exit, so the caller always gets Status.SUCCESS with null data, whatever
        // result was shown.
        getWbxController().disposeBusinessController();
        getWbxBizActivityDelegate().onCallback(Status.SUCCESS, null);
    }

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_payment_result;
    }

    @Override
    public void onClickRestricted(View view) {
        SubmitStatus submit = ((SubmitStatus) submitButton.getTag(R.id.wbx_sdk_tag_submit_status));
        if (submit == null) {
            return;
        }
        // PROCESS is the state before any result arrives, so a tap while the first query is
        // pending does nothing.
        if (submit == SubmitStatus.PROCESS) {
            return;
        }
        if (submit == SubmitStatus.SUCCESS || submit == SubmitStatus.FAIL) {
            finish();
        }
        // The retry states send a new query, and the tag keeps its old value until the reply
        // arrives.
        if (submit == SubmitStatus.TIMEOUT || submit == SubmitStatus.NETWORK_ABNORMAL) {
            queryPaymentResult();
        }
    }

    @Override
    public void onInitView() {
        super.onInitView();
        progressBar = findViewById(R.id.webox_sdk_appPayResultProgressView);
        iconView = findViewById(R.id.webox_sdk_appPayResultIcon);
        titleView = findViewById(R.id.webox_sdk_appPayResultTitle);
        reasonView = findViewById(R.id.webox_sdk_appPayResultReason);
        submitButton = findViewById(R.id.webox_sdk_appPayResultSubmit);
        // Tints the spinner with the SDK colour resource using MULTIPLY.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.wbx_sdk_ea6222), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);

        setupToolbar();

        submitButton.setTag(R.id.wbx_sdk_tag_submit_status, SubmitStatus.PROCESS);

        queryPaymentResult();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The click listener exists only between onResume and onPause, so taps while the screen is
        // paused are ignored.
        ViewX.setOnClickRestrictedListener(null, submitButton);
    }

    @Override
    public void onResume() {
        super.onResume();

        ViewX.setOnClickRestrictedListener(this, submitButton);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Disposing only when finishing keeps the API alive for a screen that is merely stopped in
        // the background. The isDispose check avoids disposing twice.
        if (isFinishing() && !wePayApi.isDispose()) {
            wePayApi.dispose();
        }
    }

    private void applyCloseIcon() {
        final ActionBar supportActionBar = getSupportActionBar();
        if (null != supportActionBar) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            // Uses the white close icon on a dark bar and the dark one otherwise.
            supportActionBar.setHomeAsUpIndicator(getWbxSupportBar().isDarkAppBarBackground() ? R.drawable.wbx_sdk_icon_close_0xffffff : R.drawable.wbx_sdk_icon_close_0x333333);
        }
    }

    private WePayApi createWePayApi() {
        return new WePayApi(this);
    }

    public final void queryPaymentResult() {
        wePayApi.get().appPayQueryByToken(
                getWbxBundle().getEvoke().getToken(),
                this::showPaymentResult,
                this::showNetworkError);
    }

    public final void setupToolbar() {
        getWbxSupportBar().disableHomeAsUpIndicator();
        // The close icon is applied each time the toolbar decorates itself, not just once here.
        getWbxSupportBar().setOnToolbarDecorationListener(this::applyCloseIcon);
    }

    private void showNetworkError(Failure failure) {
        ViewX.visibleOrInvisible(this.progressBar, false);
        ViewX.visibleOrInvisible(this.submitButton, true);
        ViewX.visibleOrInvisible(this.iconView, true);

        // Resetting the count gives a retry after a network error a fresh run of up to five polls.
        queryCount = 0;

        iconView.setImageResource(R.drawable.wbx_sdk_icon_f9cf00_tip_24);
        titleView.setText(R.string.wbx_sdk_network_abnormal);
        // Only a WbxResultError shows its cause; any other failure clears the reason text.
        if (failure instanceof Failure.WbxResultError) {
            reasonView.setText(failure.getCause());
        } else {
            reasonView.setText("");
        }

        submitButton.setTag(R.id.wbx_sdk_tag_submit_status, SubmitStatus.NETWORK_ABNORMAL);
        submitButton.setText(R.string.wbx_sdk_retry_hint);
    }

    private void showPaymentResult(AppPayPaymentResultBean resultBean) {
        // The count is raised before the branches, so the first reply is seen as 1.
        queryCount += 1;

        // The checks run in order: both statuses success, then either one failed, then status
        // success with order status open and under the limit. Anything else is a timeout,
        // including statuses that are neither success nor fail.
        if (resultBean.getStatus().isSuccess() && resultBean.getOrderStatus().isSuccess()) {
            final ActionBar supportActionBar = getSupportActionBar();
            if (null != supportActionBar) {
                supportActionBar.setDisplayHomeAsUpEnabled(false);
            }

            ViewX.visibleOrInvisible(this.progressBar, false);
            ViewX.visibleOrInvisible(this.submitButton, true);
            ViewX.visibleOrInvisible(this.iconView, true);

            iconView.setImageResource(R.drawable.wbx_sdk_icon_4dd66d_check_circle_24);
            titleView.setText(R.string.wbx_sdk_text_payment_successful);
            reasonView.setText("");

            submitButton.setText(R.string.wbx_sdk_submit_finish);
            submitButton.setTag(R.id.wbx_sdk_tag_submit_status, SubmitStatus.SUCCESS);
        } else if (resultBean.getStatus().isFail() || resultBean.getOrderStatus().isFail()) {
            final ActionBar supportActionBar = getSupportActionBar();

            if (null != supportActionBar) {
                supportActionBar.setDisplayHomeAsUpEnabled(false);
            }

            ViewX.visibleOrInvisible(this.progressBar, false);
            ViewX.visibleOrInvisible(this.submitButton, true);
            ViewX.visibleOrInvisible(this.iconView, true);

            iconView.setImageResource(R.drawable.wbx_sdk_icon_e84335_error_24);
            titleView.setText(R.string.wbx_sdk_text_payment_fail);
            reasonView.setText(resultBean.getCause());

            submitButton.setText(R.string.wbx_sdk_submit_finish);
            submitButton.setTag(R.id.wbx_sdk_tag_submit_status, SubmitStatus.FAIL);
        } else if (resultBean.getStatus().isSuccess() && !resultBean.getOrderStatus().isSuccess() && queryCount < 5) {
            ViewX.visibleOrInvisible(this.progressBar, true);
            ViewX.visibleOrInvisible(this.submitButton, false);
            ViewX.visibleOrInvisible(this.iconView, false);

            // The next query runs one second later, and the screen stays on the spinner in the
            // meantime.
            AndroidX.runOnUiThread(this::queryPaymentResult, true, 1000L);
        } else {
            ViewX.visibleOrInvisible(this.progressBar, false);
            ViewX.visibleOrInvisible(this.submitButton, true);
            ViewX.visibleOrInvisible(this.iconView, true);

            iconView.setImageResource(R.drawable.wbx_sdk_icon_f9cf00_tip_24);
            titleView.setText(R.string.wbx_sdk_text_payment_timedout);
            reasonView.setText(R.string.wbx_sdk_text_payment_refresh);

            submitButton.setText(R.string.wbx_sdk_refresh);
            submitButton.setTag(R.id.wbx_sdk_tag_submit_status, SubmitStatus.TIMEOUT);
        }
    }
}
