/*
 * Receives Meizu push SDK callbacks and forwards them to the binder held by
 * EhkMeizuPushManager.INSTANCE. Arrived and clicked notifications go to the binder's message
 * methods, and a registration's push id goes to its token method. The binder then posts them to
 * the app callback on the main thread. Null payloads are dropped before the binder is read.
 */
package com.fenretix.meizu.push;

import android.content.Context;
import android.text.TextUtils;

import com.fenretix.utils.extentions.ObjectX;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public class EhkMeiZuPushMsgReceiver extends MzPushMessageReceiver {
  @Override
  public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
    if (mzPushMessage == null) return;

    // The binder is a final field created with the enum constant, so it is never null here. If
    // initialize has not run, the binder has no executor and drops the message.
    final EhkMeizuPushManager.PushBinder binder = EhkMeizuPushManager.INSTANCE.binder;
    if (!ObjectX.checkNotNull(binder)) return;
    binder.onMessageReceived(mzPushMessage);
  }

  @Override
  public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
    if (mzPushMessage == null) return;

    final EhkMeizuPushManager.PushBinder binder = EhkMeizuPushManager.INSTANCE.binder;
    if (!ObjectX.checkNotNull(binder)) return;
    binder.onMessageClicked(mzPushMessage);
  }

  @Override
  public void onRegisterStatus(final Context context, final RegisterStatus registerStatus) {
    if (registerStatus == null) return;

    final EhkMeizuPushManager.PushBinder binder = EhkMeizuPushManager.INSTANCE.binder;
    if (!ObjectX.checkNotNull(binder)) return;
    // A status whose push id is null or empty is skipped, so the stored pushId is never replaced
    // by an empty value.
    if (TextUtils.isEmpty(registerStatus.getPushId())) return;
    binder.onNewToken(registerStatus.getPushId());
  }

  @Override
  public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {

  }

  @Override
  public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {

  }

  @Override
  public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {

  }

  @Override
  public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {

  }
}
