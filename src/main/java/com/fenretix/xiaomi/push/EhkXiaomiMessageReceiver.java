/*
 * Forwards Xiaomi push SDK events to the PushBinder held by EhkXiaomiPushManager.INSTANCE, which
 * converts them and posts them to the app's callback. Notification arrival and click events are
 * passed on as they come, while a registration result is passed on only when it carries a usable
 * token.
 */
package com.fenretix.xiaomi.push;

import android.content.Context;
import android.text.TextUtils;

import com.fenretix.utils.extentions.ObjectX;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class EhkXiaomiMessageReceiver extends PushMessageReceiver {
  
  @Override public void onNotificationMessageArrived(Context x, MiPushMessage message) {
    EhkXiaomiPushManager.PushBinder binder = EhkXiaomiPushManager.INSTANCE.binder;
    if (!ObjectX.checkNotNull(binder)) return;
    binder.onMessageReceived(message);
  }//end onNotificationMessageArrived
  
  @Override public void onNotificationMessageClicked(Context x, MiPushMessage message) {
    EhkXiaomiPushManager.PushBinder binder = EhkXiaomiPushManager.INSTANCE.binder;
    if (!ObjectX.checkNotNull(binder)) return;
    binder.onMessageClicked(message);
  }//end onNotificationMessageClicked
  
  /**
   * The SDK reports command outcomes here. For "register", the registration id is the first
   * command argument, so both arguments are read defensively with null and size checks before use.
   */
  @Override public void onReceiveRegisterResult(Context x, MiPushCommandMessage message) {
    String command = message.getCommand();
    List<String> arguments = message.getCommandArguments();
    String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
    String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
    
    if ("register".equals(command)) {
      // A result code of 0 means success; for any other code nothing is forwarded, and an empty
      // first argument is dropped too, so onNewToken only ever sees a non-empty token.
      if (message.getResultCode() == 0L) {
        EhkXiaomiPushManager.PushBinder binder = EhkXiaomiPushManager.INSTANCE.binder;
        if (!ObjectX.checkNotNull(binder)) return;
        if (TextUtils.isEmpty(cmdArg1)) return;
        binder.onNewToken(cmdArg1);
      }
    }//end [注册]
  }//end onReceiveRegisterResult
  
}
