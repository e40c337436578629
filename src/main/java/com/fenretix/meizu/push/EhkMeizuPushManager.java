/*
 * Adapts the Meizu push SDK to the EhkIPushManager contract through one enum instance. initialize
 * must run first: the nested binder stores the application and reads the app id and key through
 * AndroidX.getMetaData. It then either re-posts a push id it already holds or asks the SDK to
 * register. The SDK answers through EhkMeiZuPushMsgReceiver, which hands ids and messages to the
 * binder. The binder stores the id in pushId and posts tokens and Gson-built message maps to the
 * callback on the main thread.
 */
package com.fenretix.meizu.push;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public enum EhkMeizuPushManager implements EhkIPushManager {

  INSTANCE;

  final PushBinder binder = new PushBinder();
  private Application application;
  private String appId;
  private String appKey;
  private String pushId;
  private EhkPushCallback<Map<String, Object>> callback;

  @Override
  public void clearAlias(String account) {
    if (!isSupportPush()) return;
    if (!ObjectX.checkNotNull(application, appId, appKey)) return;
    // Alias and switch calls need the push id delivered after register. Until it arrives they
    // return silently, and the request is not queued.
    if (TextUtils.isEmpty(pushId)) return;
    PushManager.unSubScribeAlias(application, appId, appKey, pushId, account);
  }

  @Override
  public PushPlatform getPlatform() {
    return PushPlatform.MEIZU;
  }

  @Override
  public void initialize() {
    binder.initialize();
  }

  @Override
  public boolean isSupportPush() {
    return AndroidX.isMeizuDevice();
  }

  @Override
  public void setAlias(String account) {
    if (!isSupportPush()) return;
    if (!ObjectX.checkNotNull(application, appId, appKey)) return;
    if (TextUtils.isEmpty(pushId)) return;
    PushManager.subScribeAlias(application, appId, appKey, pushId, account);
  }

  /**
   * Sets the launcher icon badge through the Flyme launcher's badge provider.
   */
  @Override
  public void setBadge(int count) {
    // This method does not check isSupportPush. It relies only on the stored application and on
    // the launcher badge provider being present.
    if (!ObjectX.checkNotNull(application)) return;

    final Uri meizuUri = Uri.parse("content://com.meizu.flyme.launcher.app_extras/badge_extras");
    // ContentResolver.getType returns null when no provider serves this URI, so on launchers
    // without one the method stops here.
    if (TextUtils.isEmpty(application.getContentResolver().getType(meizuUri))) return;

    final String packageName = application.getPackageName();
    final Intent launchIntent = application.getPackageManager().getLaunchIntentForPackage(packageName);
    if (launchIntent == null) return;

    ComponentName launch = launchIntent.getComponent();
    if (launch == null) return;

    Bundle bundle = new Bundle();
    bundle.putString("package", launch.getPackageName());
    bundle.putString("class", launch.getClassName());
    bundle.putInt("badge_number", count);

    ContentProviderClient client = null;
    try {
      // An unstable client means a crash in the provider's process surfaces as an exception caught
      // below, instead of taking this process down. The finally block closes the client whether or
      // not the call succeeded.
      client = application.getContentResolver().acquireUnstableContentProviderClient(meizuUri);
      if (client != null) client.call("change_badge", null, bundle);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      ObjectX.autoClose(client);
    }
  }

  @Override
  public void setCallback(EhkPushCallback<Map<String, Object>> callback) {
    // A null callback does not clear the existing one. On devices where push is unsupported, the
    // callback is never stored.
    if (!isSupportPush()) return;
    if (callback == null) return;
    this.callback = callback;
  }

  @Override
  public void startPush() {
    if (!isSupportPush()) return;
    if (!ObjectX.checkNotNull(application, appId, appKey)) return;
    if (TextUtils.isEmpty(pushId)) return;
    PushManager.switchPush(application, appId, appKey, pushId, true);
  }

  @Override
  public void stopPush() {
    if (!isSupportPush()) return;
    if (!ObjectX.checkNotNull(application, appId, appKey)) return;
    if (TextUtils.isEmpty(pushId)) return;
    PushManager.switchPush(application, appId, appKey, pushId, false);
  }

  public static final class PushBinder implements EhkPushCallback<MzPushMessage> {
    private final Gson gson = new Gson();
    /**
     * Set only by initialize on supported devices. While it is null, every message and token post
     * is dropped, not queued.
     */
    private Executor mainExecutor;

    private PushBinder() {
    }

    /**
     * Round-trips the SDK message through JSON so its serialized fields become a plain map. Gson
     * returns numeric values as Double when the map value type is Object.
     */
    private HashMap<String, Object> convert(MzPushMessage message) {
      String json = gson.toJson(message);
      return gson.fromJson(json, new TypeToken<HashMap<String, Object>>() {
      }.getType());
    }

    private void initialize() {
      final Application application = EhkInstaller.getApp();
      // The application is stored before the support check, so setBadge still works on devices
      // where push is unsupported.
      EhkMeizuPushManager.INSTANCE.application = application;
      if (!ObjectX.checkNotNull(application)) return;
      if (!EhkMeizuPushManager.INSTANCE.isSupportPush()) return;

      this.mainExecutor = ContextCompat.getMainExecutor(application);
      try {
        // replace removes every "str-" occurrence, so "str-12345" gives "12345". Any exception
        // here only prints its stack trace and leaves appId at its previous value.
        EhkMeizuPushManager.INSTANCE.appId = AndroidX.getMetaData(application, BuildConfig.APPID_FIELD_NAME).replace("str-", "");
      } catch (Exception e) {
        e.printStackTrace();
      }
      try {
        EhkMeizuPushManager.INSTANCE.appKey = AndroidX.getMetaData(application, BuildConfig.APPKEY_FIELD_NAME).replace("str-", "");
      } catch (Exception e) {
        e.printStackTrace();
      }

      // Without both values the SDK is never asked to register, and every alias and switch call
      // stays a no-op.
      if (!ObjectX.checkNotNull(EhkMeizuPushManager.INSTANCE.appId, EhkMeizuPushManager.INSTANCE.appKey)) return;

      // A push id already held in this process is posted again instead of registering. Otherwise
      // the id arrives later through the receiver's onRegisterStatus.
      if (!TextUtils.isEmpty(EhkMeizuPushManager.INSTANCE.pushId)) {
        this.postNewToken(EhkMeizuPushManager.INSTANCE.pushId);
      } else {
        PushManager.register(application, EhkMeizuPushManager.INSTANCE.appId, EhkMeizuPushManager.INSTANCE.appKey);
      }
    }

    @Override
    public void onMessageClicked(MzPushMessage clickedMessage) {
      EhkPushCallback<Map<String, Object>> callback = EhkMeizuPushManager.INSTANCE.callback;
      if (callback == null) return;
      if (!ObjectX.checkNotNull(mainExecutor)) return;
      mainExecutor.execute(() -> callback.onMessageClicked(convert(clickedMessage)));
    }

    @Override
    public void onMessageReceived(MzPushMessage message) {
      EhkPushCallback<Map<String, Object>> callback = EhkMeizuPushManager.INSTANCE.callback;
      if (callback == null) return;
      if (!ObjectX.checkNotNull(mainExecutor)) return;
      mainExecutor.execute(() -> callback.onMessageReceived(convert(message)));
    }

    private void postNewToken(final String token) {
      if (TextUtils.isEmpty(token)) return;

      // The id is stored even when no callback or executor exists yet. Alias and switch calls can
      // still use it, and a later initialize posts it again.
      EhkMeizuPushManager.INSTANCE.pushId = token;
      EhkPushCallback<Map<String, Object>> callback = EhkMeizuPushManager.INSTANCE.callback;
      if (callback == null) return;
      if (!ObjectX.checkNotNull(mainExecutor)) return;
      mainExecutor.execute(() -> callback.onNewToken(token));
    }

    @Override
    public void onNewToken(final String token) {
      postNewToken(token);
    }
  }
}
