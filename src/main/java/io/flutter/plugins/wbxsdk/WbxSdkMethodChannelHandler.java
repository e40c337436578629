/*
 * Dispatches Flutter method-channel calls to WalletPay by method name. Each handler reads named
 * arguments, falling back to defaults for missing ones, calls the SDK, and replies with a status
 * map from WbxSdkUtils.newCallMap. The evoke-result listener passed in is the one the event
 * channel registers, so removeWbxSdkEvokeResultListener unregisters that same instance. Handlers
 * that wrap their work in try/catch answer any exception with error code "-1".
 */
package io.flutter.plugins.wbxsdk;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.interfaces.PayAuthType;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.interfaces.ToolBarBackColorStyle;
import com.fenretix.sdk.wepay.interfaces.WalletPay;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Iterator;
import java.util.Map;

public class WbxSdkMethodChannelHandler implements MethodChannel.MethodCallHandler {

  private final WbxSdkEvokeResultListener mListener;

  public WbxSdkMethodChannelHandler(WbxSdkEvokeResultListener mListener) {
    // Kept only so the listener can be unregistered later; this class never registers it.
    this.mListener = mListener;
  }

  public void clearWalletCache(@NonNull MethodChannel.Result result) {
    WalletPay.clearWalletCache();
    result.success(WbxSdkUtils.newCallMap(Status.SUCCESS.name(), ""));
  }

  /**
   * Deletes a certificate for the given merchant and wallet IDs, with missing IDs sent as empty
   * strings. Every entry of the SDK's returned map is copied into the reply. A null map fails at
   * size() and produces the error reply.
   */
  public void deleteCer(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    try {
      final String walletId = WbxSdkUtils.optional((String) call.argument("walletId"), "");
      final String merchantId = WbxSdkUtils.optional((String) call.argument("merchantId"), "");
      Map<String, Object> callMap = WalletPay.deleteCert(merchantId, walletId);
      // Entries are copied into a Pair array because newCallMap takes varargs. An entry keyed
      // "status" or "errorMsg" would replace the SUCCESS values, since pairs are added last.
      Pair<String, Object>[] pairs = new Pair[callMap.size()];
      Iterator<Map.Entry<String, Object>> iterator = callMap.entrySet().iterator();
      int index = 0;
      while (iterator.hasNext()) {
        Map.Entry<String, Object> entry = iterator.next();
        pairs[index++] = new Pair<>(entry.getKey(), entry.getValue());
      }
      result.success(WbxSdkUtils.newCallMap(Status.SUCCESS.name(), "", pairs));
    } catch (Exception e) {
      result.error("-1", "捕获异常", e);
    }
  }

  /**
   * Reads all five string arguments, with missing ones as empty strings, and converts source to an
   * AuthType before starting the SDK flow. The SUCCESS reply only means WalletPay.evoke returned
   * without throwing.
   */
  public void evoke(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    try {
      final String merchantId = WbxSdkUtils.optional((String) call.argument("merchantId"), "");
      final String walletId = WbxSdkUtils.optional((String) call.argument("walletId"), "");
      final String token = WbxSdkUtils.optional((String) call.argument("token"), "");
      final String source = WbxSdkUtils.optional((String) call.argument("source"), "");
      final String requestId = WbxSdkUtils.optional((String) call.argument("requestId"), "");
      AuthType authType = AuthType.toEnum(source);
      // The null argument is passed as-is in the fifth position.
      WalletPay.evoke(merchantId, walletId, token, authType, null, requestId);
      result.success(WbxSdkUtils.newCallMap(Status.SUCCESS.name(), ""));
    } catch (Exception e) {
      result.error("-1", "捕获异常", e);
    }
  }

  public void getDeviceNumber(@NonNull MethodChannel.Result result) {
    String deviceNumber = WalletPay.getDeviceNumber();
    result.success(
        WbxSdkUtils.newCallMap(Status.SUCCESS.name(), "", new Pair<>("deviceNumber", deviceNumber)));
  }

  public void getResultObject(@NonNull MethodChannel.Result result) {
    Object resultObject = WalletPay.getResultObject();
    result.success(
        WbxSdkUtils.newCallMap(Status.SUCCESS.name(), "", new Pair<>("resultObject", resultObject)));
  }

  /**
   * Replies with data false without querying the device or the SDK.
   */
  public void getRootInfo(@NonNull MethodChannel.Result result) {
    result.success(WbxSdkUtils.newCallMap(Status.SUCCESS.name(), "", new Pair<>("data", false)));
  }

  public void getSdkVersion(@NonNull MethodChannel.Result result) {
    String version = WalletPay.getSdkVersion();
    Pair<String, Object> pair = new Pair<>("version", version);
    result.success(WbxSdkUtils.newCallMap(Status.SUCCESS.name(), "", pair));
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    // call.method selects the handler. Every listed branch replies exactly once; unknown names get
    // notImplemented.
    final String TAG = "WbxPlugin_" + getClass().getSimpleName();
    final String LOG = "Method -> " + call.method;
    switch (call.method) {
      case "evoke":
        evoke(call, result);
        break;
      case "setColor":
        setColor(call, result);
        break;
      case "setToolBarBackImg":
        setToolBarBackImg(call, result);
        break;
      case "setDefaultPayModeOfVerifyPwd":
        setDefaultPayModeOfVerifyPwd(call, result);
        break;
      case "setNeedDisplayAppPayPaymentResultPage":
        setNeedDisplayAppPayPaymentResultPage(call, result);
        break;
      case "setEnvironment":
        setEnvironment(call, result);
        break;
      case "setDebug":
        setDebug(call, result);
        break;
      case "setRandomKeyboard":
        setRandomKeyboard(call, result);
        break;
      case "deleteCer":
        deleteCer(call, result);
        break;
      case "clearWalletCache":
        clearWalletCache(result);
        break;
      // The Dart name isRoot maps to getRootInfo.
      case "isRoot":
        getRootInfo(result);
        break;
      case "getDeviceNumber":
        getDeviceNumber(result);
        break;
      case "getSdkVersion":
        getSdkVersion(result);
        break;
      case "removeWbxSdkEvokeResultListener":
        // This branch replies inline because the removal method returns nothing.
        removeWbxSdkEvokeResultListener();
        result.success(WbxSdkUtils.newCallMap(Status.SUCCESS.name(), ""));
        break;
      case "getResultObject":
        getResultObject(result);
        break;
      default:
        result.notImplemented();
    }
  }

  public void removeWbxSdkEvokeResultListener() {
    WalletPay.removeOnEvokeResultListener(mListener);
  }

  /**
   * Each color argument is kept only when non-empty and parseable to a non-zero color value;
   * otherwise its fixed default is used.
   */
  public void setColor(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    try {
      final String buttonColor =
          WbxSdkUtils.getValueOrDefaultForColor(
              (String) call.argument("buttonColor"), "#FF5252");
      final String toolBarColor =
          WbxSdkUtils.getValueOrDefaultForColor(
              (String) call.argument("toolBarColor"), "#f3f4f6");
      final String buttonTextColor =
          WbxSdkUtils.getValueOrDefaultForColor(
              (String) call.argument("buttonTextColor"), "#FFFFFF");
      final String toolBarTextColor =
          WbxSdkUtils.getValueOrDefaultForColor(
              (String) call.argument("toolBarTextColor"), "#666666");
      WalletPay.setColor(buttonColor, toolBarColor, buttonTextColor, toolBarTextColor);
      result.success(WbxSdkUtils.newCallMap(Status.SUCCESS.name(), ""));
    } catch (Exception e) {
      result.error("-1", "捕获异常", e);
    }
  }

  public void setDebug(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    try {
      // A missing value turns debug off; a non-Boolean value throws ClassCastException, which
      // becomes the error reply.
      final Boolean debug = (Boolean) call.argument("debug");
      WalletPay.setDebug(debug == null ? false : debug);
      result.success(WbxSdkUtils.newCallMap(Status.SUCCESS.name(), ""));
    } catch (Exception e) {
      result.error("-1", "捕获异常", e);
    }
  }

  public void setDefaultPayModeOfVerifyPwd(
      @NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    try {
      final String payModeOfVerifyPwd = (String) call.argument("payModeOfVerifyPwd");
      // Passes the current default validate-password type along with the requested mode string.
      PayAuthType payAuthType =
          PayAuthType.toEnum(
              payModeOfVerifyPwd, WalletPay.getDefaultValidatePasswordType());
      WalletPay.setDefaultValidatePasswordType(payAuthType);
      result.success(WbxSdkUtils.newCallMap(Status.SUCCESS.name(), ""));
    } catch (Exception e) {
      result.error("-1", "捕获异常", e);
    }
  }

  /**
   * Missing environment falls back to "pro". With no try/catch here, an exception from the SDK
   * propagates instead of producing the "-1" reply.
   */
  public void setEnvironment(MethodCall call, @NonNull MethodChannel.Result result) {
    final String environment =
        WbxSdkUtils.optional((String) call.argument("environment"), "pro");
    WalletPay.setEnvironment(environment);
    result.success(WbxSdkUtils.newCallMap(Status.SUCCESS.name(), ""));
  }

  public void setNeedDisplayAppPayPaymentResultPage(
      @NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    // Reads the whole argument payload rather than a named key; only Boolean.TRUE enables the
    // page, and null or anything else disables it. Unlike the other handlers, it replies with
    // null.
    WalletPay.setNeedDisplayAppPayPaymentResultPage(Boolean.TRUE.equals(call.arguments()));
    result.success(null);
  }

  public void setRandomKeyboard(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    try {
      final Boolean random = (Boolean) call.argument("random");
      WalletPay.setRandomKeyboard(random == null ? false : random);
      result.success(WbxSdkUtils.newCallMap(Status.SUCCESS.name(), ""));
    } catch (Exception e) {
      result.error("-1", "捕获异常", e);
    }
  }

  public void setToolBarBackImg(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    try {
      final Integer toolBarBackImgColor = (Integer) call.argument("toolBarBackImgColor");
      // Only the integer 1 selects WHITE; null or any other number selects BLACK.
      ToolBarBackColorStyle toolBarBackColorStyle =
          (toolBarBackImgColor != null && toolBarBackImgColor == 1)
              ? ToolBarBackColorStyle.WHITE
              : ToolBarBackColorStyle.BLACK;
      WalletPay.setToolBarBackImg(toolBarBackColorStyle);
      result.success(WbxSdkUtils.newCallMap(Status.SUCCESS.name(), ""));
    } catch (Exception e) {
      result.error("-1", "捕获异常", e);
    }
  }
}
