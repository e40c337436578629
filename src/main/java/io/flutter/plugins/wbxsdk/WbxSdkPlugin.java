package io.flutter.plugins.wbxsdk;

import androidx.annotation.NonNull;

import com.fenretix.sdk.wepay.interfaces.WalletPay;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

/**
 * Joins the wallet SDK to Dart: calls on the method channel go to {@link WbxSdkMethodChannelHandler},
 * evoke results come back on the event channel. Both use the same {@link WbxSdkEvokeResultListener}.
 */
public class WbxSdkPlugin implements FlutterPlugin {
  private MethodChannel methodChannel;
  private EventChannel eventChannel;
  private WbxSdkEvokeResultListener listener;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
    listener = new WbxSdkEvokeResultListener();
    methodChannel = new MethodChannel(binding.getBinaryMessenger(), "plugins.welmebex.com/WBX_SDK");
    methodChannel.setMethodCallHandler(new WbxSdkMethodChannelHandler(listener));
    eventChannel =
        new EventChannel(binding.getBinaryMessenger(), "plugins.welmebex.com/WBX_SDK_EVOKE_RESULT_EVENT");
    eventChannel.setStreamHandler(listener);
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    methodChannel.setMethodCallHandler(null);
    eventChannel.setStreamHandler(null);
    WalletPay.removeOnEvokeResultListener(listener);
  }
}
