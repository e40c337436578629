/*
 * Singleton adapter that connects the Xiaomi MiPush client to the app's EhkIPushManager interface.
 * initialize() delegates to PushBinder, which stores the Application, reads the app id and key
 * from manifest meta-data and then either registers with MiPushClient or replays a cached
 * registration id. EhkXiaomiMessageReceiver forwards SDK events to the same PushBinder, which
 * turns messages into maps with Gson and posts them to the stored callback on the main thread. The
 * enum's fields are shared state between the manager and its binder. startPush, stopPush, setAlias
 * and clearAlias do nothing until initialize has filled application, appId and appKey. Most public
 * operations return early when isSupportPush is false; setBadge and getPlatform do not check it.
 */
package com.fenretix.xiaomi.push;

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
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public enum EhkXiaomiPushManager implements EhkIPushManager {
  INSTANCE;
  
  private Application application;
  private String appId;
  private String appKey;
  private String regId;
  private Boolean isStartPush;
  /**
   * Stays null on devices where push is unsupported, because setCallback returns early there; in
   * that case every event the binder receives is dropped.
   */
  private EhkPushCallback<Map<String, Object>> callback;
  final PushBinder binder = new PushBinder();
  
  @Override public PushPlatform getPlatform() {
    return PushPlatform.XIAOMI;
  }//end getPlatform
  
  @Override public void initialize() {
    binder.initialize();
  }//end initialize
  
  @Override public void setCallback(EhkPushCallback<Map<String, Object>> callback) {
    if (!isSupportPush()) {
      return;
    }//end 检查是否支持
    
    // A null argument is ignored rather than clearing the field, so an earlier callback stays
    // registered.
    if (callback == null) return;
    this.callback = callback;
  }//end setCallback
  
  @Override public boolean isSupportPush() {
    return AndroidX.isXiaomiDevice();
  }//end isSupportPush
  
  @Override public void startPush() {
    if (!isSupportPush()) {
      return;
    }//end 检查是否支持
    
    if (!ObjectX.checkNotNull(application, appId, appKey)) return;
    // isStartPush is a tri-state Boolean: null means neither startPush nor stopPush has run yet,
    // so the first call always proceeds. The reference comparison works because the autoboxed true
    // and false are the Boolean.TRUE and Boolean.FALSE constants.
    if (isStartPush == Boolean.TRUE) return;
    isStartPush = true;
    MiPushClient.resumePush(application, null);
  }//end startPush
  
  @Override public void stopPush() {
    if (!isSupportPush()) {
      return;
    }//end 检查是否支持
    
    if (!ObjectX.checkNotNull(application, appId, appKey)) return;
    if (isStartPush == Boolean.FALSE) return;
    isStartPush = false;
    MiPushClient.pausePush(application, null);
  }//end stopPush
  
  @Override public void setAlias(String alias) {
    if (!isSupportPush()) {
      return;
    }//end 检查是否支持
    
    if (!ObjectX.checkNotNull(application, appId, appKey)) return;
    MiPushClient.setAlias(application, alias, null);
  }//end setAlias
  
  @Override public void clearAlias(String alias) {
    if (!isSupportPush()) {
      return;
    }//end 检查是否支持
    
    if (!ObjectX.checkNotNull(application, appId, appKey)) return;
    MiPushClient.unsetAlias(application, alias, null);
  }//end clearAlias
  
  /**
   * Broadcasts the launcher's badge-count action carrying the launch activity's package and class
   * names. It returns silently when there is no application or no launch intent or component.
   */
  @Override public void setBadge(int number) {
    Context context = EhkInstaller.getApp();
    if (!ObjectX.checkNotNull(context)) return;
    Intent launcherIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    if (launcherIntent == null) return;
    ComponentName componentName = launcherIntent.getComponent();
    if (componentName == null) return;
    Intent updateIntent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
    updateIntent.putExtra("packageName", componentName.getPackageName());
    updateIntent.putExtra("className", componentName.getClassName());
    updateIntent.putExtra("notificationNum", number);
    context.sendBroadcast(updateIntent);
  }//end setBadge
  
  
  //<editor-fold defaultstate="collapsed" desc="Java 模拟 异步 处理">
  public static final class PushBinder implements EhkPushCallback<MiPushMessage> {
    private final Gson gson = new Gson();
    private Executor mainExecutor;
    
    private PushBinder() {
    }//end Binder
    
    /**
     * Builds shared state in a fixed order. The application is stored before any check.
     * mainExecutor is set only on supported devices, and every later post needs it. Registration
     * runs only when both meta-data values were read.
     */
    private void initialize() {
      Application application = EhkInstaller.getApp();
      EhkXiaomiPushManager holder = EhkXiaomiPushManager.INSTANCE;
      holder.application = application;
      if (!ObjectX.checkNotNull(application)) return;
      if (!holder.isSupportPush()) return;
      mainExecutor = ContextCompat.getMainExecutor(application);
      
      try {
        String id = AndroidX.getMetaData(application, BuildConfig.APPID_FIELD_NAME);
        // Strips a "str-" prefix from the value, so "str-abc" becomes "abc". If reading or
        // stripping throws, appId stays null and the check below stops registration.
        holder.appId = id.replace("str-", "");
      } catch (Exception ex) {
        ex.printStackTrace();
      }//end appId
      
      try {
        String key = AndroidX.getMetaData(application, BuildConfig.APPKEY_FIELD_NAME);
        holder.appKey = key.replace("str-", "");
      } catch (Exception ex) {
        ex.printStackTrace();
      }//end appKey
      
      if (!ObjectX.checkNotNull(application, holder.appId, holder.appKey)) return;
      // When a token is already known, it is replayed to the callback and registerPush is not called again.
      if (!TextUtils.isEmpty(holder.regId)) {
        postNewToken(holder.regId);
        return;
      }//end 处理已经获取到token时候的情况
      
      MiPushClient.registerPush(application, holder.appId, holder.appKey);
    }//end initialize
    
    /**
     * Round-trips the message through JSON to get a map of its serialized fields. With Gson's
     * default handling of Object values, numbers come back as Double and nested objects come back
     * as maps.
     */
    private HashMap<String, Object> convert(MiPushMessage message) {
      String json = gson.toJson(message);
      return gson.fromJson(json, new TypeToken<HashMap<String, Object>>() {}.getType());
    }//end convert
    
    private void postNewToken(String token) {
      if (TextUtils.isEmpty(token)) return;
      EhkXiaomiPushManager holder = EhkXiaomiPushManager.INSTANCE;
      // The token is cached before the callback and executor checks, so it is kept even when it
      // cannot be delivered yet.
      holder.regId = token;
      EhkPushCallback<Map<String, Object>> callback = holder.callback;
      if (callback == null) return;
      if (!ObjectX.checkNotNull(mainExecutor)) return;
      // The callback is captured in a local before posting, so the main-thread task uses the
      // instance that was current when the token arrived.
      mainExecutor.execute(() -> {
        callback.onNewToken(token);
      });
    }//end postNewToken
    
    @Override public void onNewToken(String token) {
      postNewToken(token);
    }//end onNewToken
    
    @Override public void onMessageReceived(MiPushMessage message) {
      EhkPushCallback<Map<String, Object>> callback = EhkXiaomiPushManager.INSTANCE.callback;
      if (callback == null) return;
      if (!ObjectX.checkNotNull(mainExecutor)) return;
      mainExecutor.execute(() -> {
        callback.onMessageReceived(convert(message));
      });
    }//end onMessageReceived
    
    @Override public void onMessageClicked(MiPushMessage message) {
      EhkPushCallback<Map<String, Object>> callback = EhkXiaomiPushManager.INSTANCE.callback;
      if (callback == null) return;
      if (!ObjectX.checkNotNull(mainExecutor)) return;
      mainExecutor.execute(() -> {
        callback.onMessageClicked(convert(message));
      });
    }//end onMessageClicked
  }//end Binder
  //</editor-fold>
  
}
