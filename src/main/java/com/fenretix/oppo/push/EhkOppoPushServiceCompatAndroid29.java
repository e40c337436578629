/*
 * Receives data messages through the Heytap DataMessageCallbackService. The superclass processes
 * each message first, then it is forwarded to the OPPO manager's binder for main-thread delivery
 * to the callback.
 */
package com.fenretix.oppo.push;

import android.content.Context;

import com.fenretix.utils.extentions.ObjectX;
import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;

public class EhkOppoPushServiceCompatAndroid29 extends DataMessageCallbackService {
  @Override
  public void processMessage(Context context, DataMessage dataMessage) {
    super.processMessage(context, dataMessage);

    final EhkOppoPushManager.PushBinder binder = EhkOppoPushManager.INSTANCE.binder;
    if (!ObjectX.checkNotNull(binder)) return;
    binder.onMessageReceived(dataMessage);
  }
}
