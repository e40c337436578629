/*
 * Receives data messages through the Heytap compatible callback service. The superclass processes
 * each message first, then it is forwarded to the OPPO manager's binder for main-thread delivery
 * to the callback.
 */
package com.fenretix.oppo.push;

import android.content.Context;

import com.fenretix.utils.extentions.ObjectX;
import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

public class EhkOppoPushService extends CompatibleDataMessageCallbackService {
  @Override
  public void processMessage(Context context, DataMessage dataMessage) {
    super.processMessage(context, dataMessage);

    final EhkOppoPushManager.PushBinder binder = EhkOppoPushManager.INSTANCE.binder;
    if (!ObjectX.checkNotNull(binder)) return;
    binder.onMessageReceived(dataMessage);
  }
}
