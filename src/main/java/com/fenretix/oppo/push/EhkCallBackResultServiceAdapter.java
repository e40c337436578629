/*
 * Gives empty bodies for every ICallBackResultService method. A subclass, such as the anonymous
 * listener in EhkOppoPushManager.startPush, then overrides only the results it acts on, and all
 * other results are dropped.
 */
package com.fenretix.oppo.push;

import com.heytap.msp.push.callback.ICallBackResultService;

class EhkCallBackResultServiceAdapter implements ICallBackResultService {

  public EhkCallBackResultServiceAdapter() {
  }

  @Override
  public void onError(int errorCode, String message, String packageName, String miniProgramPkg) {

  }

  @Override
  public void onRegister(int responseCode, String registerID, String packageName, String miniPackageName) {

  }

  @Override
  public void onUnRegister(int responseCode, String packageName, String miniPackageName) {

  }

  @Override
  public void onGetPushStatus(int responseCode, int status) {

  }

  @Override
  public void onGetNotificationStatus(int responseCode, int status) {

  }

  @Override
  public void onSetPushTime(int responseCode, String pushTime) {

  }
}
