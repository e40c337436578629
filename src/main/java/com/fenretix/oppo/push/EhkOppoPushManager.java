/*
 * Adapts the Heytap push SDK to EhkIPushManager through one enum instance. initialize has the
 * nested binder store the application and read the app key and secret. It then either posts a held
 * token again or calls HeytapPushManager.init followed by startPush. startPush registers with a
 * listener that stores the register id and reports it through the binder, retrying failed
 * registrations a limited number of times. Messages reach the binder from the two service classes
 * and are posted as Gson maps to the callback on the main thread.
 */
package com.fenretix.oppo.push;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.fenretix.push.base.EhkIPushManager;
import com.fenretix.push.base.EhkPushCallback;
import com.fenretix.push.base.PushPlatform;
import com.fenretix.utils.EhkInstaller;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ObjectX;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.mode.DataMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

public enum EhkOppoPushManager implements EhkIPushManager {
  INSTANCE;

  final PushBinder binder = new PushBinder();
  private Application application;
  private EhkPushCallback<Map<String, Object>> callback;
  /**
   * Null before any start, TRUE once startPush registers, FALSE after stopPush or after retries
   * run out. Only TRUE makes startPush return early.
   */
  private Boolean isStartPush;
  private String pushToken;
  private String appKey;
  private String appSecret;
  /**
   * Counts retries after registration errors. It is reset on success, when retrying stops, and in
   * stopPush.
   */
  private final AtomicInteger tryTurnOnPushCounter = new AtomicInteger(0);
  private EhkCallBackResultServiceAdapter turnOnPushListener;

  @Override
  public PushPlatform getPlatform() {
    return PushPlatform.OPPO;
  }

  @Override
  public void initialize() {
    this.binder.initialize();
  }

  @Override
  public boolean isSupportPush() {
    // Reads the application from EhkInstaller rather than the stored field, so this answers even
    // before initialize has run.
    final Application application = EhkInstaller.getApp();
    if (!ObjectX.checkNotNull(application)) return false;
    return HeytapPushManager.isSupportPush(application);
  }

  @Override
  public void openNotificationSettings() {
    HeytapPushManager.openNotificationSettings();
  }

  @Override
  public void setBadge(int count) {
    // No support check is made: the broadcast is sent whenever the app and its launch component
    // exist.
    final Context context = EhkInstaller.getApp();
    if (!ObjectX.checkNotNull(context)) return;

    Intent launcherIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    if (launcherIntent == null) return;
    ComponentName componentName = launcherIntent.getComponent();
    if (componentName == null) return;

    Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
    intent.putExtra("packageName", componentName.getPackageName());
    intent.putExtra("className", componentName.getClassName());
    intent.putExtra("notificationNum", count);
    context.sendBroadcast(intent);
  }

  @Override
  public void setCallback(EhkPushCallback<Map<String, Object>> callback) {
    if (!isSupportPush()) return;
    if (callback == null) return;
    this.callback = callback;
  }

  @Override
  public void startPush() {
    if (!isSupportPush()) return;
    if (!ObjectX.checkNotNull(application, appKey, appSecret)) return;
    // Once a registration has been started, further calls return here until stopPush or a final
    // error sets the flag back to FALSE.
    if (isStartPush == Boolean.TRUE) return;

    isStartPush = Boolean.TRUE;
    // Each start builds a new listener, and retries pass this same listener back to register.
    turnOnPushListener = new EhkCallBackResultServiceAdapter() {

      @Override
      public void onError(int errorCode, String message, String packageName, String registerId) {
        // Errors reported for another package are ignored, so they neither retry nor reset the
        // state.
        if (application.getPackageName().equals(packageName)) {
          final String tips = String.format("<<< START PUSH FAILURE(%s), msg = %s", errorCode, message);
          // Retry registration up to three times while push is still meant to be on
          if (turnOnPushListener != null && tryTurnOnPushCounter.getAndIncrement() < 3 && isStartPush == Boolean.TRUE) {
            // getAndIncrement returns 0, 1 and 2 on the first three errors, so each of those
            // retries. The fourth error sees 3 and stops, so one start makes at most four register
            // calls.
            HeytapPushManager.register(application, appKey, appSecret, turnOnPushListener);
          } else {
            // No retry left, so a later startPush may register again.
            isStartPush = Boolean.FALSE;
            tryTurnOnPushCounter.set(0);
          }
        }
      }

      @Override
      public void onRegister(int code, String registerId, String packageName, String extra) {
        if (application.getPackageName().equals(packageName)) {
          // The token is stored here, and postNewToken stores it again if it is non-empty.
          // Resetting the counter gives a later error a fresh set of retries.
          pushToken = registerId;
          binder.onNewToken(registerId);
          tryTurnOnPushCounter.set(0);
          HeytapPushManager.enableAppNotificationSwitch(null);
        }
      }
    };
    HeytapPushManager.register(application, appKey, appSecret, turnOnPushListener);
  }

  @Override
  public void stopPush() {
    if (!isSupportPush()) return;
    HeytapPushManager.unRegister();
    // Clearing the flag and counter lets the next startPush register again.
    isStartPush = Boolean.FALSE;
    tryTurnOnPushCounter.set(0);
    pushToken = null;
    // postNewToken drops empty tokens, so this call reaches no callback. Only the field above is
    // cleared.
    binder.onNewToken(null);
  }

  public static final class PushBinder implements EhkPushCallback<DataMessage> {
    private final Gson gson = new Gson();
    private Executor mainExecutor;

    private PushBinder() {
    }

    private HashMap<String, Object> convert(DataMessage message) {
      String json = gson.toJson(message);
      return gson.fromJson(json, new TypeToken<HashMap<String, Object>>() {
      }.getType());
    }

    private void initialize() {
      final Application application = EhkInstaller.getApp();
      // The application is stored before the support check, as the badge code needs no push
      // support.
      EhkOppoPushManager.INSTANCE.application = application;
      if (!ObjectX.checkNotNull(application)) return;
      if (!EhkOppoPushManager.INSTANCE.isSupportPush()) return;

      this.mainExecutor = ContextCompat.getMainExecutor(application);
      try {
        EhkOppoPushManager.INSTANCE.appKey = AndroidX.getMetaData(application, BuildConfig.APPKEY_FIELD_NAME).replace("str-", "");
      } catch (Exception e) {
        e.printStackTrace();
      }
      try {
        EhkOppoPushManager.INSTANCE.appSecret = AndroidX.getMetaData(application, BuildConfig.APPSECRET_FIELD_NAME).replace("str-", "");
      } catch (Exception e) {
        e.printStackTrace();
      }

      // This path does not check that appKey and appSecret were read. startPush makes that check
      // and returns without registering if either is missing.
      if (!TextUtils.isEmpty(EhkOppoPushManager.INSTANCE.pushToken)) {
        this.postNewToken(EhkOppoPushManager.INSTANCE.pushToken);
      } else {
        // init is called directly before startPush, so the SDK is set up when register runs.
        HeytapPushManager.init(application, false);
        EhkOppoPushManager.INSTANCE.startPush();
      }
    }

    @Override
    public void onMessageClicked(DataMessage clickedMessage) {
      EhkPushCallback<Map<String, Object>> callback = EhkOppoPushManager.INSTANCE.callback;
      if (callback == null) return;
      if (!ObjectX.checkNotNull(mainExecutor)) return;
      mainExecutor.execute(() -> callback.onMessageClicked(convert(clickedMessage)));
    }

    @Override
    public void onMessageReceived(DataMessage message) {
      EhkPushCallback<Map<String, Object>> callback = EhkOppoPushManager.INSTANCE.callback;
      if (callback == null) return;
      if (!ObjectX.checkNotNull(mainExecutor)) return;
      mainExecutor.execute(() -> callback.onMessageReceived(convert(message)));
    }

    private void postNewToken(final String token) {
      if (TextUtils.isEmpty(token)) return;

      // The token is stored even when no callback or executor exists yet, so a later initialize
      // can post it again.
      EhkOppoPushManager.INSTANCE.pushToken = token;
      EhkPushCallback<Map<String, Object>> callback = EhkOppoPushManager.INSTANCE.callback;
      if (callback == null) return;
      if (!ObjectX.checkNotNull(mainExecutor)) return;
      this.mainExecutor.execute(() -> callback.onNewToken(token));
    }

    @Override
    public void onNewToken(final String token) {
      postNewToken(token);
    }
  }
}
