/*
 * Shows the user's next usable paycode from a per-wallet SQLite store and polls the server for an
 * order token while it is on screen. Database work runs on WbxContext's task-loader handler.
 * loadAndDisplayPaycode expires old codes, picks one that is neither used nor invalid, and marks
 * it and its batch as displayed. It starts pre-generation when stock runs low and starts token
 * polling on a main-looper Handler. Token results either end the screen, launch app pay and
 * refresh to the next code, clear the tables, or reschedule the poll. Shared state is
 * currentPaycode, pendingBatchId, queryScheduled and the static lastGenerateTimeMillis. onCreate
 * registers the listeners and onDestroy disposes the handler and unregisters them.
 */
package com.fenretix.sdk.wepay.features.paycode;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.activity.ComponentActivity;
import androidx.annotation.Nullable;

import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.domain.bean.PaycodePayListResultBean;
import com.fenretix.sdk.wepay.domain.bean.PaycodeTokenBean;
import com.fenretix.sdk.wepay.domain.req.EncryptionReq;
import com.fenretix.sdk.wepay.domain.req.PaycodeQueryOrderTokenReq;
import com.fenretix.sdk.wepay.features.AbstractWbxPresenter;
import com.fenretix.sdk.wepay.interfaces.OnEvokeResultListenerAdapter;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.EvokeResultMonitor;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.biz.paycode.BatchStatus;
import com.fenretix.sdk.wepay.kernel.biz.paycode.PaycodeEntity;
import com.fenretix.sdk.wepay.kernel.biz.paycode.PaycodeSQLite;
import com.fenretix.sdk.wepay.kernel.biz.paycode.PaycodeStatus;
import com.fenretix.sdk.wepay.kernel.biz.paycode.PaycodeStatusWhere;
import com.fenretix.sdk.wepay.kernel.installer.ActivityCompatLifecycleCallbacks;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.network.WbxNetwork;
import com.fenretix.sdk.wepay.platform.exception.ErrorCode;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.utils.NetUtils;
import com.fenretix.sdk.wepay.widget.LoadingTip;
import com.fenretix.utils.AppLifecycleCallbacks;
import com.fenretix.utils.EhkInstaller;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.property.Delegates;
import com.fenretix.utils.property.Lazy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class OwnPaycodeDisplayPresenter extends AbstractWbxPresenter<OwnPaycodeDisplayApi>
        implements OwnPaycodeDisplayPresenterApi, ActivityCompatLifecycleCallbacks, AppLifecycleCallbacks {

    /**
     * Set through injectOwnPaycodePresenterApi and used for generation, table deletion and app-pay
     * launch; it must be injected before a paycode is loaded or a token result arrives, or those
     * calls throw NullPointerException.
     */
    public OwnPaycodePresenterApi ownPaycodePresenter;

    /**
     * Opened on first get using the wallet id held by KeyStorage at that moment, so a wallet must
     * already be present before any database access.
     */
    public final Lazy<PaycodeSQLite> paycodeSqlite = new Lazy<>(() ->
            PaycodeSQLite.getInstance(KeyStorage.getInstance().getWallet().getWalletId())
    );
    /**
     * Runs the token polling on the main thread; onDestroy disposes it, and the polling paths
     * check isDispose before posting.
     */
    public final Lazy<Handler> handler = new Lazy<>(() -> new Handler(Looper.getMainLooper()));

    /**
     * Poll delay starts at 5000 ms; the check given to Delegates is true only for new values above
     * 1000 ms, e.g. 800 fails and 3000 passes.
     */
    public final Delegates<Long> queryInterval = new Delegates<>(Long.valueOf(5000L), (o, n) -> n > 1000L);

    /**
     * Static, so the 60-second pre-generation throttle is shared by every presenter instance in
     * the process.
     */
    public static long lastGenerateTimeMillis;

    /**
     * Volatile because it is read and written both from main-looper callbacks and from
     * loadAndDisplayPaycode on the task-loader thread; true means a polling chain is running.
     */
    public volatile boolean queryScheduled;

    /**
     * Batch id recorded when pre-generation starts; removeInvalidPaycode deletes that batch once
     * its last code is used, then resets this to "".
     */
    public String pendingBatchId;
    /**
     * The code currently shown, or null when the store had nothing to display.
     */
    public PaycodeEntity currentPaycode;

    public OwnPaycodeDisplayPresenter() {
        queryScheduled = false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EvokeResultMonitor.getInstance().addOnEvokeResultListener(evokeResultListener);
        WbxContext.getInstance().registerActivityCompatLifecycleCallbacks(this);
        EhkInstaller.addAppLifecycleCallbacks(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pending polls are removed before disposal, so no queued fetch runs against a destroyed
        // view.
        if (!handler.isDispose()) {
            handler.get().removeCallbacksAndMessages(null);
            handler.dispose();
        }

        EvokeResultMonitor.getInstance().removeOnEvokeResultListener(evokeResultListener);
        WbxContext.getInstance().unregisterActivityCompatLifecycleCallbacks(this);
        EhkInstaller.removeAppLifecycleCallbacks(this);
    }

    /**
     * 应用从前台切到后台时执行
     */
    @Override
    public void onAppBackground() {

    }

    /**
     * 应用从后台返回到前台时执行，刷新显示的付款码
     */
    @Override
    public void onAppForeground() {
        // Invalidates the code shown before the app went to the background and loads a new one.
        postUpdateDisplayPaycode();
    }

    /**
     * APP 首次创建时执行
     */
    @Override
    public void onAppBoot() {

    }

    /**
     * 退出APP时执行
     */
    @Override
    public void onAppTermination() {

    }

    @Override
    public void restartQueryPaycodeOrderTokenHandlerMessages() {
        // Only restarts a chain that is already running: it drops the pending poll and waits the
        // full interval again.
        if (queryScheduled && !handler.isDispose()) {
            handler.get().removeCallbacksAndMessages(null);
            handler.get().postDelayed(this::fetchQueryPaycodeOrderToken, queryInterval.get());
        }
    }

    @Override
    public void stopQueryPaycodeOrderTokenHandlerMessages() {
        if (!handler.isDispose()) {
            // Leaves queryScheduled set, so restartQueryPaycodeOrderTokenHandlerMessages can
            // resume the chain later.
            handler.get().removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void injectOwnPaycodePresenterApi(OwnPaycodePresenterApi ownPaycodePresenterApi) {
        this.ownPaycodePresenter = ownPaycodePresenterApi;
    }

    @Override
    public void fetchQueryPaycodeOrderToken() {
        if (viewApi.isDestroy()) {
            return;
        }

        // Set before the early returns, so loadAndDisplayPaycode does not start a second chain
        // while this one is running or waiting.
        queryScheduled = true;
        // Without a certificate, no request is sent, but the loop keeps re-posting itself so
        // polling resumes once one is enabled.
        if (!KeyStorage.getInstance().enableCert()) {
            if (!handler.isDispose()) {
                handler.get().removeCallbacksAndMessages(null);
                handler.get().postDelayed(this::fetchQueryPaycodeOrderToken, queryInterval.get());
            }
            return;
        }
        // With no current code the chain stops here and is not rescheduled.
        if (currentPaycode == null) {
            return;
        }
        // Both callbacks either end polling or post the next fetch, which keeps the chain going.
        getWePayApi().paycodeQueryOrderToken(
                new PaycodeQueryOrderTokenReq(currentPaycode.getWalletId()),
                OwnPaycodeDisplayPresenter.this::onQueryTokenResult,
                OwnPaycodeDisplayPresenter.this::onQueryTokenFailure);
    }

    /**
     * Handles the app-pay result once: it unregisters itself, backs out of the barcode and QR
     * screens if they are open, stops polling, and closes the APP_PAY activities and this screen.
     */
    public final OnEvokeResultListenerAdapter evokeResultListener = new OnEvokeResultListenerAdapter() {
        @Override
        public void onAppPayResult(Status status, String orderInfo) {
            EvokeResultMonitor.getInstance().removeOnEvokeResultListener(evokeResultListener);
            ObjectX.safeRun((PayBarcodeLandActivity)
                    WbxContext.getInstance().findActivity(PayBarcodeLandActivity.class), ComponentActivity::onBackPressed);
            ObjectX.safeRun((PayQrcodeActivity)
                    WbxContext.getInstance().findActivity(PayQrcodeActivity.class), ComponentActivity::onBackPressed);
            handler.get().removeCallbacksAndMessages(null);
            WbxContext.getInstance().finishActivity(EvokeCode.APP_PAY.getClasses());
            viewApi.finishOwnPaycodeActivity();
        }
    };

    @Override
    public PaycodeEntity getCurrentPaycode() {
        return currentPaycode;
    }

    @Override
    public void postDeleteInvalidPaycode() {
        WbxContext.getInstance().getEhkTaskLoaderHandler().post(
                OwnPaycodeDisplayPresenter.this::removeInvalidPaycode);
    }

    @Override
    public void postDisplayPaycode() {
        WbxContext.getInstance().getEhkTaskLoaderHandler().post(
                OwnPaycodeDisplayPresenter.this::loadAndDisplayPaycode);
    }

    @Override
    public void postUpdateDisplayPaycode() {
        WbxContext.getInstance().getEhkTaskLoaderHandler().post(
                OwnPaycodeDisplayPresenter.this::markDisplayedPaycodeInvalid);
        // The invalidation is posted first. If the handler runs tasks in post order, the old
        // DISPLAY code is already invalid when loadAndDisplayPaycode picks the next one.
        postDisplayPaycode();
    }

    @Override
    public void httpRequestPaycodeQueryPaymentModelList() {
        ConnectivityManager connectivityManager = WbxNetwork.getInstance().getConnectivityManager();
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // When offline, cards are read from SQLite instead, and the future is resolved on the
        // task-loader thread rather than the caller's thread.
        if (networkInfo == null || !networkInfo.isConnected()) {
            // 更换数据源为sqlite
            Future<List<CardBean>> cardListFuture = paycodeSqlite.get().getCardList();
            WbxContext.getInstance().getEhkTaskLoaderHandler().post(
                    () -> applyCardListFuture(cardListFuture)
            );
        } else {
            // getContext must be an Activity here; both callbacks hide the loading tip again.
            LoadingTip.getInstance().show(((Activity) getContext()));
            getWePayApi().paycodeQueryPaymentModelList(
                    EncryptionReq.enable(),
                    OwnPaycodeDisplayPresenter.this::onPaymodelListResult,
                    OwnPaycodeDisplayPresenter.this::showFailureToast);
        }
    }

    private void showFailureToast(Failure failure) {
        LoadingTip.getInstance().hide(((Activity) getContext()));
        AndroidX.showToast(getContext(), failure.getCause());
    }

    private void removeInvalidPaycode() {
        if (!TextUtils.isEmpty(pendingBatchId)) {
            // The pending batch is deleted only when it holds exactly one code and that code is in
            // USAGE. For example, a count of 1 with 1 used means delete; a count of 2 means keep.
            int batchCount = ObjectX.get(paycodeSqlite.get().paycodeCountByBatchId(pendingBatchId), 0);

            if (batchCount == 1 && batchCount == ObjectX.get(
                    paycodeSqlite.get().paycodeCountByBatchIdWithStatus(
                            pendingBatchId, PaycodeStatus.USAGE, false), 0)) {
                ObjectX.get(paycodeSqlite.get().batchDeleteInvalid(pendingBatchId), 0);
                ObjectX.get(paycodeSqlite.get().paycodeDeleteInvalid(new String[]{pendingBatchId}), 0);
                pendingBatchId = "";
            }
        }
        // 将当前paycode的状态更新为{使用}
        ObjectX.get(paycodeSqlite.get().paycodeUpdateById(PaycodeStatus.USAGE, currentPaycode.getId()), 0);
    }

    private void clearCodeImage() {
        viewApi.postClearCodeImage();
    }

    private void loadAndDisplayPaycode() {
        if (viewApi.isDestroy()) {
            return;
        }
        // Expiry is applied first so an expired code cannot be chosen below.
        ObjectX.get(paycodeSqlite.get().paycodeCheckExpireTime(), 0);

        currentPaycode = ListX.first(ObjectX.get(
                paycodeSqlite.get().paycodeListByOrderAesWithNonUsageWithNonInvalid(1),
                new ArrayList<>()));

        // Nothing to show: polling is marked stopped so the next found code restarts it, and the
        // image is cleared on the UI thread.
        if (currentPaycode == null) {
            queryScheduled = false;
            AndroidX.runOnUiThread(this::clearCodeImage);
            return;
        }

        // Starts polling only when no chain is running.
        if (!queryScheduled) {
            fetchQueryPaycodeOrderToken();
        }

        // 更新状态
        ObjectX.get(paycodeSqlite.get().batchUpdateStatus(BatchStatus.DISPLAY, currentPaycode.getBatchId()), 0);
        ObjectX.get(paycodeSqlite.get().paycodeUpdateByIdWithStatus(PaycodeStatus.DISPLAY, currentPaycode.getId()), 0);

        // Pre-generation is triggered by either of these: few remaining codes in the current
        // batch, or a batch that expires within five minutes.
        boolean batchCondition = ObjectX.get(paycodeSqlite.get().batchTableHas5MinLastExpireTime(), false);
        int paycodeCount = ObjectX.get(paycodeSqlite.get().paycodeCountByBatchIdWithStatus(
                currentPaycode.getBatchId(),
                new PaycodeStatusWhere(PaycodeStatus.INVALID, true),
                new PaycodeStatusWhere(PaycodeStatus.USAGE, true),
                true), 0);

        // Example: with the network up, 4 remaining codes and the last generation 70 s ago,
        // generation starts; at 30 s ago it is skipped even with 4 codes left.
        long currentTimeMillis = System.currentTimeMillis();

        // 符合生成条件，进行预生成（有网络，且距上次预生成至少60秒）
        // 1. 当前批号剩余数量小于6
        // 2. 批次表中存在5min以内过期的记录
        if (NetUtils.isNetworkAvailable(getContext())
                && (paycodeCount < 6 || batchCondition)
                && currentTimeMillis - lastGenerateTimeMillis >= 60000L) {

            // The batch is remembered so removeInvalidPaycode can drop it once its last code is
            // used.
            pendingBatchId = currentPaycode.getBatchId();
            lastGenerateTimeMillis = currentTimeMillis;

            // 预生成
            ownPaycodePresenter.postPaycodeGenerate(true);
        }

        // 显示Paycode
        viewApi.postDisplayPaycode(currentPaycode);
    }

    private void markDisplayedPaycodeInvalid() {
        // Every code currently in DISPLAY becomes INVALID, which keeps it from being selected
        // again.
        ObjectX.get(paycodeSqlite.get().paycodeUpdateDisplayToInvalid(), 0);
    }

    private void onPaymodelListResult(PaycodePayListResultBean paycodePayListResultBean) {
        LoadingTip.getInstance().hide(((Activity) getContext()));

        // On success, the card cache is replaced by clearing it and then inserting the new list.
        // Each task is waited on for up to 200 ms on the task-loader thread, off the callback
        // thread.
        if (NetworkApiStatus.SUCCESS.equals(paycodePayListResultBean.getStatus())) {
            List<CardBean> cardBeanList = paycodePayListResultBean.getBindCards();

            FutureTask<Integer> task = paycodeSqlite.get().cardClearRecord();
            FutureTask<Void> task1 = paycodeSqlite.get().cardInsert(cardBeanList, null);

            WbxContext.getInstance().getEhkTaskLoaderHandler().post(() -> {
                ObjectX.get(task, 0, 200L, TimeUnit.MILLISECONDS);
                ObjectX.get(task1, null, 200L, TimeUnit.MILLISECONDS);
            });

            // 缓存的卡已不在绑定列表中时清除缓存
            CardBean cacheOwnPayCodeCardBean = WbxContext.getInstance().getCacheOwnPayCodeCardBean();
            if (cacheOwnPayCodeCardBean != null) {
                // A cached card that is no longer in the bound list is dropped so it cannot be
                // used.
                CardBean find = ListX.find(cardBeanList, param -> param.equals(cacheOwnPayCodeCardBean));
                if (find == null) {
                    WbxContext.getInstance().setCacheOwnPayCodeCardBean(null);
                }
            }

            // The first bound card becomes the default; an empty list leaves the view unchanged.
            if (!cardBeanList.isEmpty()) {
                viewApi.setDefaultBindCard(cardBeanList.get(0));
            }
        } else {
            AndroidX.showToast(getContext(), paycodePayListResultBean.getCause());
        }
    }

    /**
     * 加载之前绑定的卡
     */
    private void applyCardListFuture(Future<List<CardBean>> future) {
        // Waits at most 200 ms, falling back to an empty list, so the default card is simply not
        // set.
        List<CardBean> cardList = ObjectX.get(future, Collections.emptyList(), 200L, TimeUnit.MILLISECONDS);
        if (!cardList.isEmpty()) {
            viewApi.setDefaultBindCard(cardList.get(0));
        }
    }

    private void onQueryTokenResult(PaycodeTokenBean paycodeTokenBean) {
        // A password-free order list takes precedence over a token. The list is returned as the
        // result and the screen closes.
        if (NetworkApiStatus.SUCCESS == paycodeTokenBean.getStatus()
                && !paycodeTokenBean.getPasswordFreeOrderList().isEmpty()) {
            // 无密支付场景：返回订单列表并关闭页面
            handler.get().removeCallbacksAndMessages(null);
            WbxContext.getInstance().setResultObject(paycodeTokenBean.getJsonStringForPasswordFreeOrderList());
            viewApi.finishOwnPaycodeActivity();
        } else if (NetworkApiStatus.SUCCESS == paycodeTokenBean.getStatus()
                && !TextUtils.isEmpty(paycodeTokenBean.getToken())) {
            handler.get().removeCallbacksAndMessages(null);
            WbxContext.getInstance().setResultObject(paycodeTokenBean.getJsonStringForMerchantOrderId());
            // With a token, polling stops, the merchant order id is stored as the result, app pay
            // is launched, and the next code is shown.
            ownPaycodePresenter.launchAppPayBusiness(paycodeTokenBean.getToken());
            // 自动刷新下一个
            postUpdateDisplayPaycode();

        } else if (NetworkApiStatus.SUCCESS == paycodeTokenBean.getStatus()
                && !paycodeTokenBean.isPayCodeSwitch()) {
            // When the paycode switch is off, the tables are cleared and a fresh generation is
            // requested.
            ownPaycodePresenter.deleteTableWithRefreshOwnPaycode(this::requestPaycodeGenerate);
        } else if (ErrorCode.EJ0000020 == paycodeTokenBean.getCode()) {
            // On EJ0000020, the tables are cleared and the authorization fragment is shown.
            ownPaycodePresenter.deleteTableWithRefreshOwnPaycode(this::showAuthFragment);
        } else {
            // 继续尝试拉取
            queryInterval.set(paycodeTokenBean.getNextInterval());
            if (!handler.isDispose()) {
                handler.get().removeCallbacksAndMessages(null);
                handler.get().postDelayed(this::fetchQueryPaycodeOrderToken, queryInterval.get());
            }
        }
    }

    private void onQueryTokenFailure(Failure failure) {
        // 继续尝试拉取
        if (!handler.isDispose()) {
            handler.get().removeCallbacksAndMessages(null);
            // Retries with the current interval, so network errors keep polling without backing
            // off.
            handler.get().postDelayed(this::fetchQueryPaycodeOrderToken, queryInterval.get());
        }
    }

    private void requestPaycodeGenerate() {
        // Uses the no-argument generation, unlike the pre-generation call in
        // loadAndDisplayPaycode, which passes true.
        ownPaycodePresenter.postPaycodeGenerate();
    }

    private void showAuthFragment() {
        ownPaycodePresenter.getViewAPI().replaceFragment(new OwnPaycodeAuthFragment());
    }
}
