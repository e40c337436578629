/*
 * Polls the backend for the result of binding a new bank card and reports it to the view. onCreate
 * starts one query. The query first publishes NONE, then issues requests one at a time while the
 * server says the bind is still processing. On success it rewrites the flow's evoke data with the
 * returned card id and a result label. Running out of retries gives TIMEOUT, and any other outcome
 * gives FAILED. The querying flag guards against a second run. Every result reaches the view
 * through dispatchCallback, which also stores it in the status field.
 */
package com.fenretix.sdk.wepay.features.bank;

import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.BindQueryResultInfoBean;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.domain.req.BindQueryResultReq;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegatePresenter;
import com.fenretix.sdk.wepay.features.bank.BindNewBankCardQueryView.Status;
import com.fenretix.sdk.wepay.kernel.biz.bo.CheckPasswordType;
import com.fenretix.sdk.wepay.kernel.biz.bo.CurrentPaymentData;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokePlusData;
import com.fenretix.sdk.wepay.network.WePayApi;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.StringX;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BindNewBankCardQueryPresenterImpl extends AbstractWbxMixinDelegatePresenter<BindNewBankCardQueryView> implements BindNewBankCardQueryPresenter {

    public Status status = Status.NONE;
    /**
     * True while a request or a scheduled retry is outstanding. It is set only after the API check
     * passes and cleared on each terminal outcome, so a later call can start over.
     */
    public boolean querying;

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onHttpFetchBindCardResult();
    }

    private void startQuery() {
        dispatchCallback(Status.NONE, null);
        // Five retries after the first attempt: calls run with 5, 4, 3, 2, 1 and 0, so at most six
        // requests are made before TIMEOUT.
        queryBindResult(5);
    }

    @Override
    public void onHttpFetchBindCardResult() {
        if (querying) // prevent secondly run.
            return;
        AndroidX.runOnUiThread(this::startQuery, true);
    }

    public final void queryBindResult(int retryTimes) {
        // Name of the auth type mapped from the origin evoke code, with StringX.empty() as the
        // safeRun fallback.
        final String originEvoke = ObjectX
                .safeRun(bundleDelegateForwarder.getOriginEvokeCode().toAuthType(), Enum::name, StringX.empty());
        // The forget-password flow sends a fixed auth type, and every other flow sends the origin
        // evoke's auth type name.
        final String authType = bundleDelegateForwarder.getEvoke().getCheckPwdType() ==
                CheckPasswordType.FORGET_PAYMENT_PASSWORD ?
                "FORGETPASSWORD" : originEvoke;
        final String bindCardId = bundleDelegateForwarder.getEvoke().getPlus().getCurrentPaymentData().getBindCardId();
        final WePayApi api = getWePayApi();
        // Without an API instance the query ends at once as FAILED with no cause.
        if (api == null) {
            querying = false;
            dispatchCallback(Status.FAILED, null);
            return;
        }
        querying = true;
        api.bindQueryResult(new BindQueryResultReq(bindCardId, authType),
                (bean -> handleQueryResult(retryTimes, bean)),
                this::handleQueryFailure);
    }

    private void handleQueryResult(int retryTimes, BindQueryResultInfoBean bean) {
        // Local status shadows the field. The field is written only when dispatchCallback runs at
        // the end.
        final Status status;
        // Both statuses must be SUCCESS. A successful request whose bind status is PROCESS means
        // the bind is still pending.
        if (bean.getStatus() == NetworkApiStatus.SUCCESS && bean.getBindStatus() == NetworkApiStatus.SUCCESS) {
            querying = false;
            final List<Pair<String, Object>> eds = new ArrayList<>();
            // Only the forget-password flow carries the returned token into the evoke data.
            if (bundleDelegateForwarder.getEvoke().getCheckPwdType() == CheckPasswordType.FORGET_PAYMENT_PASSWORD) {
                eds.add(new Pair<>("token", bean.getToken()));
            }
            final EvokeData oe = bundleDelegateForwarder.getEvoke();
            // Rebuilds the nested evoke data from the inside out. The payment data takes the
            // server's card id, the plus data takes that payment data, and the evoke copy takes
            // the plus data plus the other overrides.
            final CurrentPaymentData cpd = oe.getPlus().getCurrentPaymentData().copy(
                    MapX.toMap(new Pair<>("bindCardId", bean.getBindCardId()))
            );
            final EvokePlusData oep = oe.getPlus().copy(
                    MapX.toMap(new Pair<>("currentPaymentData", cpd))
            );
            eds.addAll(
                    Arrays.asList(
                            new Pair<>("plus", oep),
                            new Pair<>("cashCounterResultLabel", getContext().getString(R.string.wbx_sdk_you_have_added_hint) + bean.getBankName() + bean.getCardTypeDesc())
                    )
            );
            final EvokeData ne = oe.copy(MapX.toMap(eds));
            bundleDelegateForwarder.updateBranchEvokeData(ne);
            status = Status.SUCCESS;
        } else if (bean.getStatus() == NetworkApiStatus.SUCCESS &&
                bean.getBindStatus() == NetworkApiStatus.PROCESS) {
            if (retryTimes > 0) {
                // Still processing, so it re-queries with one fewer retry, posted with a 1000L
                // argument. querying stays true and no callback is sent yet.
                AndroidX.runOnUiThread(() -> retryQuery(retryTimes), 1000L);
                return;
            }
            querying = false;
            // Retries used up while the bind is still processing ends as TIMEOUT.
            status = Status.TIMEOUT;
        } else {
            querying = false;
            // Any other status combination reports FAILED with the server's cause.
            dispatchCallback(Status.FAILED, bean.getCause());
            return;
        }
        dispatchCallback(status, null);
    }

    private void retryQuery(int retryTimes) {
        queryBindResult(retryTimes - 1);
    }

    public final void dispatchCallback(Status status, String cause) {
        this.status = status;
        viewApi.onBindNewBankCardQuery(status, cause);
    }

    private void handleQueryFailure(Failure failure) {
        // On a transport failure the shared failure handling runs first, then the view gets FAILED
        // with no cause.
        querying = false;
        handleFailure(failure);
        dispatchCallback(Status.FAILED, null);
    }

}
