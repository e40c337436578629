/*
 * Drives the own-paycode screen for one wallet: it chooses between the display, refresh and
 * authorisation fragments, keeps a local SQLite cache of paycode batches filled from the generate
 * API, and handles the open, close and free-password prompts. postDisplayLayout is the entry
 * point: offline it shows cached state, online it either opens the paycode service (when the evoke
 * data carries CHECK_OPENING) or asks for generation. Generation does its database work on the
 * task loader handler thread: loadPaycodeState decides whether the cache is good enough, otherwise
 * saveGeneratedBatch stores the API result and the fragment is picked again. The auth flag,
 * free-password mark and prompt window live in the WBX_CONFIG preferences under wallet-specific
 * keys, and the four lazy resources are released in onDestroy.
 */
package com.fenretix.sdk.wepay.features.paycode;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.WbxSdkConstants;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.domain.bean.PaycodeGenerateResultBean;
import com.fenretix.sdk.wepay.domain.bean.PaycodeOpenResultBean;
import com.fenretix.sdk.wepay.domain.bean.PaycodeResultBean;
import com.fenretix.sdk.wepay.domain.bean.WalletSafetyBean;
import com.fenretix.sdk.wepay.domain.req.PaycodeGenerateReq;
import com.fenretix.sdk.wepay.domain.req.PaycodeOpenReq;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegatePresenter;
import com.fenretix.sdk.wepay.kernel.api.ServiceManager;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.biz.bo.CheckPaycodeType;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.sdk.wepay.kernel.biz.paycode.BatchEntity;
import com.fenretix.sdk.wepay.kernel.biz.paycode.PaycodeEntity;
import com.fenretix.sdk.wepay.kernel.biz.paycode.PaycodeSQLite;
import com.fenretix.sdk.wepay.kernel.biz.paycode.PaycodeStatus;
import com.fenretix.sdk.wepay.kernel.biz.paycode.PaycodeStatusWhere;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.platform.exception.ErrorCode;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.utils.NetUtils;
import com.fenretix.sdk.wepay.utils.UUIDUtils;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.StringX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.function.Blocker;
import com.fenretix.utils.property.Lazy;
import com.fenretix.utils.staruct.Triple;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.actionbar.overlay.LogMessage;

public class OwnPaycodePresenter extends AbstractWbxMixinDelegatePresenter<OwnPaycodeApi> implements OwnPaycodePresenterApi {
  /**
   * Preference key for the paycode-authorised flag, built once from the wallet id as PAYCODE_AUTH_
   * followed by the id; isAuthPaycode reads it and setPaycodeAuth writes it.
   */
  public final Lazy<String> authKey = new Lazy<>(this::buildAuthKey);

  /**
   * Preference key under which the free-password prompt mark is stored, in epoch milliseconds.
   */
  public final Lazy<String> freePasswordAuthKey = new Lazy<>(this::buildFreePasswordAuthKey);

  /**
   * Database for this wallet, opened on first use, which may happen on the task loader thread.
   */
  public final Lazy<PaycodeSQLite> paycodeDatabase = new Lazy<>(this::openPaycodeDatabase);

  public final Lazy<SharedPreferences> preferences = new Lazy<>(this::openConfigPreferences);

  public final Calendar calendar = Calendar.getInstance();

  @Override
  public OwnPaycodeApi getViewAPI() {
    return (OwnPaycodeApi) super.getViewAPI();
  }

  @Override
  public void addMarkFreePasswordAuthOpenTimestamp(boolean markFreePasswordExpire) {
    // Stores the prompt window (30*24*60*60*1000 = 2,592,000,000 ms when true, else 0) together
    // with the mark time; with a window of 0, the elapsed >= window test in checkAuthFreePassword
    // passes whenever the elapsed value is not negative.
    preferences.get().edit()
        .putLong("SP_KEY_TOTAL_TIME", markFreePasswordExpire ? (30 * 24 * 60 * 60 * 1000L) : 0L)
        .putLong(freePasswordAuthKey.get(), calendar.getTime().getTime()).apply();
  }

  @Override
  public void checkAuthFreePassword() {
    WalletSafetyBean walletSafe = bundleDelegateForwarder.getEvoke().getPlus().getWalletSafe();

    // A missing mark defaults to 0, so the elapsed value becomes the whole calendar time and the
    // window test passes.
    long lastUsageTimestamp = preferences.get().getLong(freePasswordAuthKey.get(), 0L);
    long currentUsageTimestamp = calendar.getTime().getTime() - lastUsageTimestamp;
    long currentFreePasswordExpire = preferences.get().getLong("SP_KEY_TOTAL_TIME", 0L);
    // Prompts only when the wallet allows free password, it is not yet switched on, and the window
    // has run out; for example, a 2,592,000,000 ms window with 10 days elapsed keeps the dialog
    // hidden.
    boolean isSwitch = walletSafe.enableFreePassword() && !walletSafe.switchFreePassword();
    if (isSwitch && currentUsageTimestamp >= currentFreePasswordExpire) {
      viewApi.onShowFreePasswordAuthDialog();
    }
  }

  @Override
  public void deleteTableWithRefreshOwnPaycode(Blocker backToUi) {
    // Clearing runs on the task loader thread, and backToUi runs on the UI thread only after both
    // tables are emptied and the auth flag is reset.
    WbxContext.getInstance().getEhkTaskLoaderHandler().post(() -> clearRecordsThenRun(backToUi));
  }

  @Override
  public Long getPaycodeCountByNonUsageWithNonInvalid() {
    // A null count from the database becomes 0.
    return ObjectX.get(paycodeDatabase.get().paycodeCountByNonUsageWithNonInvalid(), 0L);
  }

  @Override
  public boolean isAuthPaycode() {
    return preferences.get().getBoolean(authKey.get(), false);
  }

  @Override
  public void launchAppPayBusiness(String paycodeToken) {
    // The token reaches the app-pay business as an entry in a copy of the evoke data.
    EvokeData copy = bundleDelegateForwarder.getEvoke().copy(MapX.toMap(
        Pair.create("token", paycodeToken)
    ));
    ServiceManager.getHideApi().evoke(EvokeCode.APP_PAY, copy);
  }

  @Override
  public void launchCheckPasswordBusiness() {
    // CHECK_OPENING is the type that postAvailableNetworkWithDisplayLayout tests before sending
    // the open request with the entered password.
    EvokeData copy = bundleDelegateForwarder.getEvoke().copy(MapX.toMap(
        Pair.create("checkPaycodeType", CheckPaycodeType.CHECK_OPENING)
    ));
    controllerDelegateForwarder.pushBusiness(EvokeCode.CHECK_PASSWORD, copy).nextBusiness();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // On network changes, falls back to the refresh fragment when the cache cannot show a code.
    viewApi.getNetworkChangeCompatDelegate().setNetworkChange(this::showRefreshWhenNotAuthed);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    authKey.dispose();
    freePasswordAuthKey.dispose();
    preferences.dispose();
    paycodeDatabase.dispose();
  }

  @Override
  public void postAvailableNetworkWithDisplayLayout() {
    Context applicationContext = getApplicationContext();
    // Offline, nothing is sent, because postDisplayLayout has already picked a fragment from
    // cached state.
    if (!NetUtils.isNetworkAvailable(applicationContext)) return;

    EvokeData evokeData = bundleDelegateForwarder.getEvoke();
    // After password checking, the service is opened with the password from the current payment
    // data; in any other state a batch is requested.
    if (evokeData.getCheckPaycodeType() == CheckPaycodeType.CHECK_OPENING) {
      final String password;
      password = evokeData.getPlus().getCurrentPaymentData().getPassword();
      getWePayApi().paycodeOpen(new PaycodeOpenReq(password),
          this::handleOpenResult, this::handleOpenFailure);
    } else {
      postPaycodeGenerate();
    }
  }

  @Override
  public void postDisplayLayout() {
    Context applicationContext = getApplicationContext();
    // Offline, an authorised wallet gets the display or refresh fragment depending on the cached
    // count, which is read off the UI thread; an unauthorised one gets the auth fragment.
    if (!NetUtils.isNetworkAvailable(applicationContext)) {
      if (isAuthPaycode()) {
        WbxContext.getInstance().getEhkTaskLoaderHandler().post(this::postCountToUi);
      } else {
        viewApi.replaceFragment(new OwnPaycodeAuthFragment());
      }
    }
    // Called in every case; it returns at once when offline, so only one branch acts.
    postAvailableNetworkWithDisplayLayout();
  }

  @Override
  public void postPaycodeGenerate() {
    // A plain call is unlocked, so the loading indicator is shown.
    postPaycodeGenerate(false);
  }

  @Override
  public void setPaycodeAuth(boolean isAuth) {
    preferences.get().edit().putBoolean(authKey.get(), isAuth).apply();
  }

  @Override
  public void showPaycodeCloseAlertDialog() {
    // The dialog is shown first so its own window is set up before setContentView swaps in the
    // custom layout; the empty ColorDrawable replaces the default background.
    AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
    dialog.show();
    dialog.setCanceledOnTouchOutside(true);
    Window window = dialog.getWindow();
    window.setBackgroundDrawable(new ColorDrawable());
    dialog.setContentView(R.layout.wbx_sdk_dialog_ios_theme);

    TextView tipTextView = dialog.findViewById(R.id.iosTipTv);
    tipTextView.setText("确认暂停使用付款功能?");
    // The negative button confirms the pause and starts the close request; the positive one only
    // dismisses the dialog.
    ViewX.setOnClickRestrictedListener(v -> closeDialogAndClosePaycode(dialog, v),
        dialog.findViewById(R.id.iosNegativeBtn));
    ViewX.setOnClickRestrictedListener(v -> dialog.dismiss(),
        dialog.findViewById(R.id.iosPositiveBtn));
  }

  private String buildAuthKey() {
    return String.format("PAYCODE_AUTH_%s", bundleDelegateForwarder.getEvoke().getWallet().getWalletId());
  }

  private String buildFreePasswordAuthKey() {
    return String.format("PAYCODE_FREEPWD_AUTH_%s", bundleDelegateForwarder.getEvoke().getWallet().getWalletId());
  }

  private void postCountToUi() {
    // Reads the count with a one-second limit and 0 as the default; a count of 0 shows the refresh
    // fragment.
    long value = ObjectX.get(paycodeDatabase.get().paycodeCountByNonUsageWithNonInvalid(), 0L, 1L, TimeUnit.SECONDS);
    AndroidX.runOnUiThread(() -> showDisplayOrRefresh(value));
  }

  private void showDisplayOrRefresh(long count) {
    viewApi.replaceFragment(count > 0L ? new OwnPaycodeDisplayFragment() : new OwnPaycodeRefreshFragment());
  }

  /**
   * The inserted rows passed in are ignored; the choice is made again from the database with
   * threshold 0, so one usable code in a batch that is not overdue is enough to display.
   */
  private void showFragmentForAuthState(List<?> result) {
    if (!loadPaycodeState(0).getThird()) {
      viewApi.replaceFragment(new OwnPaycodeRefreshFragment());
    } else {
      viewApi.replaceFragment(new OwnPaycodeDisplayFragment());
    }
  }

  private void handleOpenResult(PaycodeOpenResultBean result) {
    // The evoke data is switched to ENABLE or DISABLE, so later display calls take the generate
    // branch instead of reopening; the auth flag then mirrors the switch.
    if (result.isPayCodeSwitch()) {
      bundleDelegateForwarder.updateBranchEvokeData(bundleDelegateForwarder.getEvoke().copy(MapX.toMap(
              Pair.create("checkPaycodeType", CheckPaycodeType.ENABLE)
      )));
      postPaycodeGenerate();
    } else {
      bundleDelegateForwarder.updateBranchEvokeData(bundleDelegateForwarder.getEvoke().copy(MapX.toMap(
          Pair.create("checkPaycodeType", CheckPaycodeType.DISABLE)
      )));
    }
    setPaycodeAuth(result.isPayCodeSwitch());
  }

  private void handleOpenFailure(Failure cause) {
    // Records the cause with the behaviour tracker, hides loading and toasts the cause, leaving
    // the current fragment in place.
    UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "开通付款码失败", null, null,
            MapX.toMap(
                    Pair.create("cause", cause.getCause())
            ));
    handlerLoading(false);
    AndroidX.showToast(getContext(), cause.getCause());
  }

  private void handleGenerateFailure(Failure cause) {
    // Same tracking as an open failure, but it also swaps to the refresh fragment so the user can
    // retry.
    UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "生成付款码内容失败", null, null,
            MapX.toMap(
                    Pair.create("cause", cause.getCause())
            ));
    handlerLoading(false);
    viewApi.replaceFragment(new OwnPaycodeRefreshFragment());
    AndroidX.showToast(getContext(), cause.getCause());
  }

  private void handleCloseResult(PaycodeOpenResultBean result) {
    // Loading stays on through the clear; the following postPaycodeGenerate cannot be served from
    // the emptied cache, so it always reaches the API.
    handlerLoading(true);
    if (NetworkApiStatus.SUCCESS == result.getStatus()) {
      AndroidX.showToast(getContext(), "已关闭付款码");
      deleteTableWithRefreshOwnPaycode(this::postPaycodeGenerate);
    } else {
      // Debug builds show the error code as well as the cause.
      if (WbxSdkConstants.GlobalConfig.isDebug()) {
        AndroidX.showToast(getContext(), String.format("关闭失败:%s:%s", result.getCode(), result.getCause()));
      } else {
        AndroidX.showToast(getContext(), LogMessage.newBuilder("关闭失败 ").append(result.getCause()).toString());
      }
      handlerLoading(false);
    }
  }

  private void handleCloseFailure(Failure cause) {
    handlerLoading(false);
    // 进行数据埋点---关闭付款码失败
    UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "关闭付款码失败", null, null,
            MapX.toMap(
                    Pair.create("cause", cause.getCause())
            ));
    AndroidX.showToast(getContext(), cause.getCause());
  }

  private void handleGenerateResult(final String latestBatchId,
                                    final boolean requestLock,
                                    PaycodeGenerateResultBean result) {
    // The auth flag follows the server's switch state whatever the status.
    setPaycodeAuth(result.isPayCodeSwitch());
    // Success with the switch on keeps the more button and stores the batch off the UI thread;
    // success with the switch off, or error EJ0000020, leads to authorisation; any other result
    // shows the refresh fragment.
    if (NetworkApiStatus.SUCCESS == result.getStatus() && result.isPayCodeSwitch()) {
      // 进行数据埋点---生成付款码成功
      UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "生成付款码内容成功");
      viewApi.postMoreButtonVisible(true);
      WbxContext.getInstance().getEhkTaskLoaderHandler().post(() -> saveGeneratedBatch(latestBatchId, requestLock, result));
    } else if (result.getStatus() == NetworkApiStatus.SUCCESS && !result.isPayCodeSwitch()) {
      viewApi.postMoreButtonVisible(false);
      viewApi.replaceFragment(new OwnPaycodeAuthFragment());
      handlerLoading(false);
    } else if (ErrorCode.EJ0000020 == result.getCode()) {
      viewApi.replaceFragment(new OwnPaycodeAuthFragment());
      handlerLoading(false);
    } else {
      if (WbxSdkConstants.GlobalConfig.isDebug()) {
        AndroidX.showToast(getContext(), String.format("%s %s", result.getCode(), result.getCause()));
      } else {
        AndroidX.showToast(getContext(), result.getCause());
      }
      viewApi.replaceFragment(new OwnPaycodeRefreshFragment());
      handlerLoading(false);
    }
  }

  private void closeDialogAndClosePaycode(AlertDialog dialog, View view) {
    dialog.dismiss();
    closePaycode();
  }

  /**
   * Builds one row for a code in the new batch; -1 is passed as the id, the show interval and
   * create time come from the batch result, and the expiry comes from the code itself.
   */
  private PaycodeEntity buildPaycodeEntity(String latestBatchId, PaycodeGenerateResultBean result, PaycodeResultBean it) {
    return new PaycodeEntity(
            -1L,
            KeyStorage.getInstance().getDeviceNumber(),
            bundleDelegateForwarder.getEvoke().getWallet().getMerchantId(),
            latestBatchId,
            bundleDelegateForwarder.getEvoke().getWallet().getWalletId(),
            it.getCodeData(),
            result.getEachShowTime(),
            it.getExpireTime(),
            result.getCreateTime(),
            null,
            null
    );
  }

  private void requestPaycodeGenerate(boolean requestLock) {
    // With threshold 5, the cache is used only when the latest batch has 6 or more usable codes
    // and is not overdue: 6 usable codes show the display fragment with no request, while 5
    // trigger one.
    Triple<BatchEntity, PaycodeEntity, Boolean> paycodeState = loadPaycodeState(5);
    String latestBatchId = paycodeState.getFirst() != null ? StringX.orEmpty(paycodeState.getFirst().getBatchId()) : "";
    if (paycodeState.getThird()) {
      handlerLoading(false);
      viewApi.postMoreButtonVisible(true);
      viewApi.replaceFragment(new OwnPaycodeDisplayFragment());
      return;
    }
    PaycodeEntity entity = paycodeState.getSecond();
    // Sends the code now on display, or an empty string; latestBatchId is carried through to
    // saveGeneratedBatch for cleanup.
    getWePayApi().paycodeGenerate(new PaycodeGenerateReq(entity != null ? StringX.orEmpty(entity.getPaycode()) : ""), it -> handleGenerateResult(latestBatchId, requestLock, it), this::handleGenerateFailure);
  }

  // Latest batch, its paycode to display, and whether enough paycodes remain in a non-expiring batch.
  public final Triple<BatchEntity, PaycodeEntity, Boolean> loadPaycodeState(int check) {
    PaycodeSQLite db = paycodeDatabase.get();
    // An empty or null list leaves batchEntity null and latestBatchId empty, so the count and
    // display lookups run against an empty id.
    List<BatchEntity> batchList = ObjectX.get(db.batchTableFetchList(0, false, false), new ArrayList<>());
    BatchEntity batchEntity = ListX.first(batchList);
    String latestBatchId = batchEntity != null ? batchEntity.getBatchId() : "";
    // A true result from this expiry check forbids showing, whatever the count.
    boolean isOverdue = ObjectX.get(db.batchTableHas5MinLastExpireTime(), false);
    int usableCount = ObjectX.get(db.paycodeCountByBatchIdWithStatus(latestBatchId,
            new PaycodeStatusWhere(PaycodeStatus.INVALID, true),
            new PaycodeStatusWhere(PaycodeStatus.USAGE, true),
            true),
            0);
    PaycodeEntity displayPaycode = ObjectX.get(db.paycodeDisplayByBatchId(latestBatchId), null);
    // The test is strictly greater: with check 0 one code is enough, with check 5 six are needed.
    boolean isAllowShowPaycode = usableCount > check && !isOverdue;
    return new Triple<>(batchEntity, displayPaycode, isAllowShowPaycode);
  }


  private void saveGeneratedBatch(String latestBatchId, boolean requestLock, PaycodeGenerateResultBean result) {
    PaycodeSQLite db = paycodeDatabase.get();
    if (db == null) return;
    // The previous batch is cleaned up only when one existed or the refresh is locked.
    if (!TextUtils.isEmpty(latestBatchId) || requestLock) {
      boolean isEmptyShowPaycode = ObjectX.get(db.paycodeCountByDisplay(), 0L) == 0L;
      // Invalid batch rows for the previous id are removed when nothing is on display or the
      // refresh is not locked; the paycode delete below gets true only for a locked refresh that
      // still has a code on display.
      if (isEmptyShowPaycode || !requestLock) {
        ObjectX.get(db.batchDeleteInvalid(latestBatchId), 0);
      }

      ObjectX.get(db.paycodeDeleteInvalid(!isEmptyShowPaycode && requestLock, latestBatchId),0);
    }

    // The codes inserted below are tied to this fresh id, not to latestBatchId.
    String batchId = UUIDUtils.getUUID16(getContext());
    final BatchEntity build = new BatchEntity(KeyStorage.getInstance().getDeviceNumber(),
            bundleDelegateForwarder.getEvoke().getWallet().getMerchantId(),
            batchId,
            result.getPayCodes().size(),
            result.getExpireTime(),
            result.getCreateTime(),
            null,
            null
            );
    ObjectX.get(db.batchInsert(build, null), 0L);
    List<BatchEntity> batchList = ObjectX.get(db.batchListByNonInvalid(0, false, false), new ArrayList<>());
    // Keep only the two newest batches
    if (batchList.size() > 2) {
      // Batches from index 2 to the end are removed together with their codes; for example, four
      // listed batches lose the third and fourth.
      String[] batchIds = ListX.map(ListX.subList(batchList, 2, batchList.size()), BatchEntity::getBatchId).toArray(new String[0]);
      ObjectX.get(db.batchDeleteInvalid(batchIds), 0);
      ObjectX.get(db.paycodeDeleteInvalid(batchIds), 0);
    }
    // Once the rows are inserted, the callback picks the fragment again from the database.
    ObjectX.get(db.paycodeInsert(ListX.map(result.getPayCodes(), it -> buildPaycodeEntity(batchId, result, it)), this::showFragmentForAuthState), null);
    handlerLoading(false);
  }

  private void clearRecordsThenRun(Blocker backToUi) {
    // Both tables are emptied before the auth flag is set to false.
    ObjectX.get(paycodeDatabase.get().batchClearRecord(), null);
    ObjectX.get(paycodeDatabase.get().paycodeClearRecord(), null);
    setPaycodeAuth(false);
    AndroidX.runOnUiThread(backToUi);
  }

  public final void closePaycode() {
    // Loading stays on until handleCloseResult or handleCloseFailure settles it.
    handlerLoading(true);
    getWePayApi().paycodeClose(this::handleCloseResult, this::handleCloseFailure);
  }

  private SharedPreferences openConfigPreferences() {
    // One shared file for every wallet; the keys stored in it carry the wallet id.
    return getContext().getSharedPreferences("WBX_CONFIG", Context.MODE_PRIVATE);
  }

  private PaycodeSQLite openPaycodeDatabase() {
    // One database instance per wallet id.
    return PaycodeSQLite.getInstance(bundleDelegateForwarder.getEvoke().getWallet().getWalletId());
  }

  private void showRefreshWhenNotAuthed() {
    if (!loadPaycodeState(0).getThird()) {
      viewApi.replaceFragment(new OwnPaycodeRefreshFragment());
    }
  }

  @Override
  public void postPaycodeGenerate(boolean requestLock) {
    // Offline calls do nothing, not even show the loading indicator.
    if (!NetUtils.isNetworkAvailable(getContext())) return;
    // A locked refresh runs without showing loading.
    if (!requestLock) {
      handlerLoading(true);
    }
    WbxContext.getInstance().getEhkTaskLoaderHandler().post(() -> requestPaycodeGenerate(requestLock));
  }
}
