package com.fenretix.oppo.push;

import com.heytap.msp.push.callback.ICallBackResultService;

/**
 * No-op base for the Heytap result listener; subclasses override only the callbacks they need.
 */
class EhkCallBackResultServiceAdapter implements ICallBackResultService {

  public EhkCallBackResultServiceAdapter() {
  }

  @Override
  public void onError(int i, String s, String s1, String s2) {

  }

  @Override
  public void onRegister(int i, String s, String s1, String s2) {

  }

  @Override
  public void onUnRegister(int i, String s, String s1) {

  }

  @Override
  public void onGetPushStatus(int i, int i1) {

  }

  @Override
  public void onGetNotificationStatus(int i, int i1) {

  }

  @Override
  public void onSetPushTime(int i, String s) {

  }
}
