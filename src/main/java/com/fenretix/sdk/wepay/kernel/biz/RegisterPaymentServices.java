/*
 * Groups the payment business services. The web-pay service sends the evoke token as a URL to the
 * server's URL check while a loading tip shows. A SUCCESS status opens WebPayActivity with the
 * returned URL, or the token when no URL is returned. Any other status, or a failed request, hides
 * the tip, reports FAIL through onCallback, and then unregisters and disposes the controller. The
 * other nested services add nothing to RegisterBasePaymentService.
 */
package com.fenretix.sdk.wepay.kernel.biz;

import android.text.TextUtils;
import android.util.Pair;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.features.webpay.WebPayActivity;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.platform.app.Navigation;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.widget.LoadingTip;
import com.fenretix.utils.extentions.MapX;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class RegisterPaymentServices {

    public RegisterPaymentServices() {
    }

    /**
     * 支付类型主要由服务器端跳转到WebView进行处理
     */
    public final static class RegisterWebPayBizService extends RegisterBaseService {
        private void onUrlCheckFailed(Failure failure) {
            LoadingTip.getInstance().hide();
            // The generic resource message is reported because a network failure carries no server
            // cause here.
            onCallback(Status.FAIL, WbxContext.getInstance().getApplicationContext().getString(R.string.wbx_sdk_failed_network_need_again_order));
            unregisterAndDispose();
        }

        private void handleWebPayResult(String token, JSONObject rsp) {
            LoadingTip.getInstance().hide();
            // Defaults hold for missing or null fields: the URL falls back to the token and the
            // status to FAIL, so a response without a status is treated as a failure.
            String url = token;
            String status = "FAIL";
            String errorMessage = "";
            try {
                if (!rsp.isNull("url")) {
                    url = rsp.getString("url");
                }
                if (!rsp.isNull("status")) {
                    status = rsp.getString("status");
                }

                if (!rsp.isNull("cause")) {
                    // cause优先，如果拿不到，再拿errorMessage
                    errorMessage = rsp.getString("cause");
                }
                // errorMessage is read only when cause is absent or empty.
                if (TextUtils.isEmpty(errorMessage)) {
                    if (!rsp.isNull("errorMessage")) {
                        errorMessage = rsp.getString("errorMessage");
                    }
                }
            } catch (JSONException e) {
                // A JSONException keeps whatever fields were read before it and continues with the
                // defaults for the rest.
                e.printStackTrace();
            }

            // Case-insensitive, so "success" also opens the web page; any other value, including
            // the default FAIL, ends the chain.
            if ("SUCCESS".equalsIgnoreCase(status)) {
                Navigation.toActivity(getContext(), WebPayActivity.class, originEvokeCode,
                        businessNode, getLaunchIntent().putExtra("WEB_PAY_URL", url));
            } else {
                // An empty server message falls back to the same resource string used for network
                // failures.
                onCallback(Status.FAIL, TextUtils.isEmpty(errorMessage) ? WbxContext.getInstance().getApplicationContext().getString(R.string.wbx_sdk_failed_network_need_again_order) : errorMessage);
                unregisterAndDispose();
            }
        }

        @Override
        public void handleBusiness() {
            String url = businessNode.getEvoke().getToken();
            // The URL is always sent with isEncryption set to true.
            Map<String, Object> params = MapX.toMap(new Pair<>("url", url), new Pair<>("isEncryption", true));

            LoadingTip.getInstance().show();
            wePayApi.get().urlCheck(params,
                    rsp -> handleWebPayResult(url, rsp),
                    this::onUrlCheckFailed);
        }

    }

    public final static class RegisterAppPayBizService extends RegisterBasePaymentService {
    }

    public final static class RegisterWithholdingBizService extends RegisterBasePaymentService {
    }

    public final static class RegisterTransferBizService extends RegisterBasePaymentService {
    }

    public final static class RegisterRedPacketBizService extends RegisterBasePaymentService {
    }

    public final static class RegisterRechargeBizService extends RegisterBasePaymentService {
    }

    public final static class RegisterOnlineEPayBizService extends RegisterBasePaymentService {
    }
}
