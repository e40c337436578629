/*
 * Forwards the wallet SDK's evoke results to a Flutter event stream. Dart's listen calls onListen,
 * which stores the sink and registers this object with WalletPay. Each result is then sent as a
 * status map; cancel unregisters it.
 */
package io.flutter.plugins.wbxsdk;

import android.util.Pair;

import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.interfaces.OnEvokeResultListenerAdapter;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.interfaces.WalletPay;

import io.flutter.plugin.common.EventChannel;

public class WbxSdkEvokeResultListener extends OnEvokeResultListenerAdapter
    implements EventChannel.StreamHandler {

  private EventChannel.EventSink events;

  @Override
  public void onCancel(Object arguments) {
    final String TAG = "WbxPlugin_" + getClass().getSimpleName();
    final String LOG = "onCancel -> arguments = %s";
    String.format(LOG, arguments);
    WalletPay.removeOnEvokeResultListener(this);
  }

  @Override
  public void onEvokeResult(AuthType source, Status status, String errMsg) {
    final String TAG = "WbxPlugin_" + getClass().getSimpleName();
    final String LOG = "onEvokeResult -> source = %s, status = %s, errMsg = %s";
    String.format(LOG, source, status, errMsg);
    // Results arriving before any onListen have no sink and are dropped.
    if (events == null) {
      return;
    }
    // The map carries the status enum name and message, plus the auth source name under "source";
    // a null status or source would throw from name().
    events.success(
        WbxSdkUtils.newCallMap(status.name(), errMsg, new Pair<>("source", source.name())));
  }

  @Override
  public void onListen(Object arguments, EventChannel.EventSink events) {
    final String TAG = "WbxPlugin_" + getClass().getSimpleName();
    final String LOG = "onListen -> arguments = %s";
    String.format(LOG, arguments);
    this.events = events;
    // Registration happens after the sink is stored, so a result delivered right after registering
    // has somewhere to go.
    WalletPay.addOnEvokeResultListener(this);
  }
}
