/*
 * Runs a call synchronously and turns its outcome into an Either, where Right holds the converted
 * result and Left holds a Failure. request itself handles the success, empty-result and
 * null-response cases, and passes every other error or thrown exception to handleError.
 * handleError records a tracking point about the network state and the request, logs the message,
 * and maps the Volley error type to a Failure with a Chinese text.
 */
package com.fenretix.sdk.wepay.network;

import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Pair;

import com.fenretix.sdk.tracker.NetworkBehaviorTrackService;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.entity.LocationEntity;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.utils.DebugLogUtils;
import com.fenretix.sdk.wepay.utils.NetworkUtils;
import com.fenretix.sdk.wepay.utils.PLogUtil;
import com.fenretix.sdk.wepay.utils.SIMUtils;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Function;
import com.fenretix.utils.result.Either;
import com.android.volley.AuthFailureError;
import com.fenretix.volley.InvalidationRequestError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fenretix.volley.oio.Call;
import com.fenretix.volley.oio.ProtectedRequest;

import java.util.Locale;

public final class ApiHandler {
    public static <R> Either<Failure, R> handleError(Context context, ProtectedRequest request, Throwable throwable) {
        NetworkInfo activeNetworkInfo = WbxNetwork.getInstance()
                .getConnectivityManager().getActiveNetworkInfo();
        // The tracking point is recorded for every error that reaches here, whatever its type.
        // isConnected is false when there is no active network.
        NetworkBehaviorTrackService.point("网络不可用", MapX.toMap(
                new Pair<>("location", LocationEntity.toJson()),
                new Pair<>("networkProvider", NetworkUtils.getNetworkProviderName(context)),
                new Pair<>("isConnected", activeNetworkInfo != null && activeNetworkInfo.isConnected()),
                new Pair<>("ip", NetworkUtils.getClientIp(context)),
                new Pair<>("throwable", throwable.getMessage()),
                new Pair<>("isHttps", request.isHttps()),
                new Pair<>("host", request.uri().getHost()),
                new Pair<>("path", request.uri().getPath()),
                new Pair<>("mobileNetworkProvider", SIMUtils.getProviderNameList(context)),
                new Pair<>("mainMobilePhoneNumber", SIMUtils.getMainPhoneNumber(context))
        ));
        // The log text prefers the localized message, then the plain message, then toString, so an
        // exception with no message still logs its class.
        String errorMessage = throwable.getLocalizedMessage();
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = throwable.getMessage();
        }
        DebugLogUtils.e(TextUtils.isEmpty(errorMessage) ? throwable.toString() : errorMessage);

        // Stays 0 for errors that are not a VolleyError. For a VolleyError it comes from
        // networkResponse, with -1 passed as the fallback for a missing response.
        int statusCode = 0;
        if (throwable instanceof VolleyError) {
            statusCode = ObjectX.safeRun(((VolleyError) throwable).networkResponse, response -> response.statusCode, -1);
        }
        // Checked before NetworkError, because Volley's ServerError is a NetworkError subclass and
        // would otherwise be labelled as an unavailable network. A 502 reply, for example, gives
        // 服务器链接错误, 502.
        if (throwable instanceof ServerError) {
            return new Either.Left<>(new Failure.NetworkConnectionError(String.format(Locale.CHINA, "服务器链接错误, %d", statusCode), throwable));
        }
        if (throwable instanceof AuthFailureError) {
            return new Either.Left<>(new Failure.NetworkConnectionError(String.format(Locale.CHINA, "服务器认证错误, %d", statusCode), throwable));
        }
        if (throwable instanceof NetworkError) {
            return new Either.Left<>(new Failure.NetworkConnectionError(String.format(Locale.CHINA, "当前网络不可用, %d", statusCode), throwable));
        }
        if (throwable instanceof ParseError) {
            ParseError e = (ParseError) throwable;
            // A parse failure whose cause is a WbxResultException becomes a WbxResultError holding
            // that exception. Any other cause gets the generic parse message.
            if (e.getCause() instanceof WbxResultException) {
                return new Either.Left<>(new Failure.WbxResultError(((WbxResultException) e.getCause())));
            } else {
                return new Either.Left<>(new Failure.NetworkConnectionError("服务器数据解析错误", throwable));
            }
        }
        if (throwable instanceof TimeoutError) {
            return new Either.Left<>(new Failure.NetworkConnectionError("与服务器连接超时", throwable));
        }
        // Anything unmatched, including non-Volley exceptions, becomes UnknownError carrying only
        // the message.
        return new Either.Left<>(new Failure.UnknownError(throwable.getMessage()));
    }

    public static <T> Either<Failure, T> request(Call<T> async) {
        return request(async, o -> o);
    }

    public static <T, R> Either<Failure, R> request(Call<T> async, Function<T, R> converter) {
        Context context = WbxContext.getInstance().getApplicationContext();
        try {
            Response<T> response = async.execute();
            if (response != null) {
                if (response.isSuccess()) {
                    // The tracker configuration is refreshed on every successful response, before
                    // the result is checked for null.
                    NetworkBehaviorTrackService.refreshConfigOfTracker();
                    T value = response.result;
                    if (value != null) {
                        return new Either.Right<>(converter.apply(value));
                    } else {
                        // A successful response with a null result still counts as a failure,
                        // reported as ServerError with code -1.
                        return new Either.Left<>(new Failure.ServerError("-1", "没有返回数据"));
                    }
                } else {
                    // This error bypasses handleError, so it records no tracking point and uses
                    // the localized timeout string instead.
                    if (response.error instanceof InvalidationRequestError) {
                        return new Either.Left<>(new Failure.NetworkConnectionError(WbxContext.getString(com.fenretix.sdk.wepay.R.string.wbx_sdk_failure_connect_server_timeout), response.error));
                    }
                    return handleError(context, async.request(), response.error);
                }
            } else {
                // A null response from execute is reported as a timeout with no cause attached.
                return new Either.Left<>(new Failure.NetworkConnectionError("与服务器连接超时.", null));
            }
        } catch (Exception e) {
            PLogUtil.w("Failure in the network request api", e);
            return handleError(context, async.request(), e);
        }
    }

}
