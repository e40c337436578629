/*
 * Hooks the request and response JSON of a protected request and records tracking events for it.
 * Both hooks pass data through: the request element is serialized with toString, and the response
 * element is returned unchanged. trackSuccess and trackError log the request URI with a
 * description and send a user-behavior point carrying url, method, merchantId and walletId.
 */
package com.fenretix.sdk.wepay.network;

import android.content.Context;
import android.util.Pair;

import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.wepay.platform.exception.ErrorCode;
import com.fenretix.sdk.wepay.utils.PLogUtil;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.StringX;
import com.fenretix.volley.oio.ProtectedRequest;
import com.fenretix.volley.oio.RewriteRequestBody;
import com.fenretix.volley.oio.RewriteResponseBody;
import com.google.gson.JsonElement;

import java.util.Map;

public class BaseWbxRewriteBody implements RewriteRequestBody, RewriteResponseBody {

    public final Context context;

    public BaseWbxRewriteBody(Context context) {
        this.context = context;
    }

    @Override
    public String onRequestJsonElement(ProtectedRequest request, JsonElement data) {
        return data.toString();
    }

    @Override
    public JsonElement onResponseJson(ProtectedRequest request, JsonElement data) throws Exception {
        return data;
    }

    public void trackSuccess(ProtectedRequest request, String desc, String merchantId, String walletId, Map<String, String> extra) {
        PLogUtil.e(String.format("%s -> %s", request.uri().toString(), desc));
        Map map = MapX.toMap(
                new Pair<>("url", request.uri().toString()),
                new Pair<>("method", request.method()),
                new Pair<>("merchantId", merchantId),
                new Pair<>("walletId", walletId));
        // Extra entries are added after the fixed four, so an extra key such as url replaces the
        // built-in value.
        if (extra != null) {
            map.putAll(extra);
        }
        UserBehaviorTrackService.point(StringX.empty(), desc, null, null, map);
    }

    public void trackError(ProtectedRequest request, ErrorCode errorCode, String merchantId, String walletId) {
        PLogUtil.e(String.format("%s -> %s", request.uri().toString(), errorCode.getDesc()));
        Map map = MapX.toMap(
                new Pair<>("url", request.uri().toString()),
                new Pair<>("method", request.method()),
                new Pair<>("merchantId", merchantId),
                new Pair<>("walletId", walletId));
        // Unlike trackSuccess, this merges no extra data and takes the event name from the error
        // code's description.
        UserBehaviorTrackService.point(StringX.empty(), errorCode.getDesc(), null, null, map);
    }

    public Context getContext() {
        return context;
    }

}
