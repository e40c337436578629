/*
 * Checks each JSON response for the OIO client in two passes. beforeResponseJson catches the
 * EJ0000998 certificate code: it disables certificate use, prompts the user to reinstall, and
 * throws. bodyConvert then judges success from code, status, safeStatus and orderStatus, and
 * treats a fixed set of business codes as success. Otherwise it throws WbxResultException carrying
 * any message, errorMessage, error and cause text. A static AtomicBoolean keeps at most one
 * reinstall alert on screen across all checker instances.
 */
package com.fenretix.sdk.wepay.network;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.kernel.api.ServiceManager;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.biz.bo.WalletData;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.platform.exception.ErrorCode;
import com.fenretix.sdk.wepay.utils.DebugLogUtils;
import com.fenretix.sdk.wepay.utils.PLogUtil;
import com.fenretix.sdk.wepay.widget.Alert2ChooseDialog;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.StringX;
import com.fenretix.volley.oio.ProtectedRequest;
import com.fenretix.volley.oio.ResponseBodyChecker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.actionbar.overlay.LogMessage;

/**
 * 响应返回拦截，检查返回数据是否成功
 */
public class WbxResponseBodyChecker implements ResponseBodyChecker {

    /**
     * True from the moment an alert is scheduled until the user presses either button.
     */
    public static final AtomicBoolean showingAlert = new AtomicBoolean(false);
    public static boolean isShowAlert() {

        return showingAlert.get();
    }

    public final void showCertErrorAlert(final ProtectedRequest request) {

        try {

            String path = request.uri().getPath();

            // 过滤
            if ("/wallet/cert/deleteCertLogic".equals(path) ||
                    "/wallet/cert/queryCertList".equals(path) ||
                    "/wallet/agreement/query".equals(path) ||
                    "/wallet/agreement/confirm".equals(path) ||
                    "/wallet/paycode/authSource".equals(path) ||
                    "/clientToken/validateAndQueryInfo".equals(path)) {

                // Requests to these paths still fail with the certificate error but show no
                // reinstall prompt.
                return;
            }

            Activity topActivity = WbxContext.getInstance().peekActivity();
            // getAndSet runs last, so the flag is left untouched when there is no live activity.
            // Among concurrent failures, only the caller that flips it from false proceeds.
            if (topActivity != null && !topActivity.isFinishing() && !showingAlert.getAndSet(true)) {

                // The message is prefixed P in production and D otherwise.
                String prefix = WbxNetwork.getInstance().isPro() ? "P" : "D";
                topActivity.runOnUiThread(() -> new Alert2ChooseDialog()
                    .setOnConfirmClickListener(dialog -> {

                        // Identifies the wallet from the failing request's own headers, as set by
                        // buildHeaders when it was sent.
                        String walletId = (String) request.headers().get("walletId");
                        String merchantId = (String) request.headers().get("merchantId");
                        KeyStorage.getInstance().deleteCer(new WalletData(merchantId, walletId));
                        // Starts certificate installation with a request id taken from the current
                        // time in milliseconds.
                        ServiceManager.getHideApi()
                                .evoke("", EvokeCode.INSTALL_CERT, MapX.toMap(new Pair("requestId", String.valueOf(System.currentTimeMillis()))));

                        showingAlert.set(false);
                    })
                    .setOnCancleClickListener(dialog -> showingAlert.set(false))
                    .showMessage(topActivity, LogMessage.create(prefix)
                            .append(topActivity.getString(R.string.wbx_sdk_cert_error_need_redownload_for_services))
                            .toString(), "取消", "确定")
                );
            }
        } catch (Exception e) {
            // Any exception here is printed and swallowed, so the caller still throws its own
            // result exception.
            e.printStackTrace();
        }

    }

    @Override
    public JsonElement beforeResponseJson(ProtectedRequest request, String rawResponse) throws Exception {
        // A response that is not a JSON object makes getAsJsonObject throw, and that exception
        // propagates to the caller.
        JsonElement json = new JsonParser().parse(rawResponse);
        JsonObject jsonObject = json.getAsJsonObject();
        if(jsonObject.has("code")) {
            String code = jsonObject.get("code").getAsString();
            if (ErrorCode.EJ0000998.name().equals(code)) {
                // Each field lookup passes null as its fallback value.
                String error = StringX.or(ObjectX.safeRun(jsonObject.get("cause"), JsonElement::getAsString, (String) null),
                        StringX.or(ObjectX.safeRun(jsonObject.get("error"), JsonElement::getAsString, (String) null), ObjectX.safeRun(jsonObject.get("errorMessage"), JsonElement::getAsString, (String) null)));
                // Certificate use is disabled before the alert and before the throw, whether or
                // not the alert is shown.
                KeyStorage.getInstance().setEnableCert(false);
                showCertErrorAlert(request);
                throw new WbxResultException(code, MapX.toMap(new Pair<>("error", error)));
            }
        }

        return jsonObject;
    }

    @Override
    public JsonElement bodyConvert(ProtectedRequest request, JsonElement json) throws Exception {

        JsonObject jsonObject = json.getAsJsonObject();

        HashMap<String, String> body = new HashMap<>();

        // Code falls back from code to errorCode to "200"; {"errorCode":"EJ0000302"} with no code
        // field yields "EJ0000302".
        String code = ObjectX.safeRun(jsonObject.get("code"), JsonElement::getAsString, "");
        if(TextUtils.isEmpty(code)) {
            code = ObjectX.safeRun(jsonObject.get("errorCode"), JsonElement::getAsString, "200");
        }
        String status = ObjectX.safeRun(jsonObject.get("status"), JsonElement::getAsString, StringX.empty());
        String safeStatus = ObjectX.safeRun(jsonObject.get("safeStatus"), JsonElement::getAsString, "");
        String orderStatus = ObjectX.safeRun(jsonObject.get("orderStatus"), JsonElement::getAsString, "");

        // Fails if code is not 200, if status is not SUCCESS (case-insensitive), or if safeStatus
        // or orderStatus is present and not SUCCESS. The throw below checks only code, so
        // {"code":"200","status":"success","orderStatus":"PENDING"} enters this branch but is
        // still returned.
        if (!"200".equals(code) || !"SUCCESS".equalsIgnoreCase(status) ||
                (!TextUtils.isEmpty(safeStatus) && !"SUCCESS".equalsIgnoreCase(safeStatus)) ||
                (!TextUtils.isEmpty(orderStatus) && !"SUCCESS".equalsIgnoreCase(orderStatus))) {

            if(!TextUtils.isEmpty(code)) {
                ErrorCode errorCode = ErrorCode.toEnum(code);
                // These codes are rewritten to 200, so the response is returned as a success.
                if (errorCode == ErrorCode.EJ0000518 ||
                        errorCode == ErrorCode.EJ0000302 ||
                        errorCode == ErrorCode.EJ0000120 ||
                        errorCode == ErrorCode.EJ0000121 ||
                        errorCode == ErrorCode.EJ0000312 ||
                        errorCode == ErrorCode.EJ0000410 ||
                        errorCode == ErrorCode.EJ0000169 ||
                        errorCode == ErrorCode.EJ0000025 ||
                        errorCode == ErrorCode.EJ0000501 ||
                        errorCode == ErrorCode.EJ0000020) {
                    //状态业务问题，但是不影响支付数据解析，成功处理

                    code = "200";
                } else if(errorCode == ErrorCode.EJ0000998) {
                    // Deletes the current wallet's certificate and logs the result; code is
                    // unchanged, so the exception below is still thrown.
                    Map result = KeyStorage.getInstance().deleteCer(KeyStorage.getInstance().getWallet());

                    DebugLogUtils.e(LogMessage.create("数字证书出现问题，进行删除操作, Result = ")
                            .append(result.toString()).toString());
                }
            } else {
                code = ObjectX.safeRun(jsonObject.get("errorCode"), JsonElement::getAsString, "200");
            }
        }

        // Only non-empty text fields are copied into the exception's body map.
        String message = ObjectX.safeRun(jsonObject.get("message"), JsonElement::getAsString, StringX.empty());
        if(!TextUtils.isEmpty(message)) {
            body.put("message", message);
        }

        String errorMessage = ObjectX.safeRun(jsonObject.get("errorMessage"), JsonElement::getAsString, StringX.empty());
        if(!TextUtils.isEmpty(errorMessage)) {
            body.put("errorMessage", errorMessage);
        }

        String error = ObjectX.safeRun(jsonObject.get("error"), JsonElement::getAsString, StringX.empty());
        if(!TextUtils.isEmpty(error)) {
            body.put("error", error);
        }

        String cause = ObjectX.safeRun(jsonObject.get("cause"), JsonElement::getAsString, StringX.empty());
        if(!TextUtils.isEmpty(cause)) {
            body.put("cause", cause);
        }

        // Code alone decides the outcome: "EJ0000302" was rewritten to 200 and returns normally,
        // while any other non-200 code throws here.
        if (!"200".equals(code)) {

            // Logs the request URI together with the full JSON body.
            DebugLogUtils.e("WBX-RESP-CHECKER", String.format(Locale.CHINA, "<<< %s, body:%s", request.uri(), json), null);
            WbxResultException exception = new WbxResultException(code, body);
            PLogUtil.w("服务器拒绝执行请求", exception);
            throw exception;
        }

        return jsonObject;
    }
}
