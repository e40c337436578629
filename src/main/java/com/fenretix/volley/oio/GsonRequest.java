package com.fenretix.volley.oio;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A request whose body is an object sent as JSON (or form) and whose answer is read into the
 * entity type with Gson, after the checker and the rewriters had their turn.
 *
 * @param <R> 响应参数类型
 * @param <T> 请求参数类型
 */
public class GsonRequest<R, T> extends ObjectTypeRequest<R, T> implements ProtectedRequest {
    static final Gson GSON = new Gson();

    private final Class<? extends Annotation> mParamAnnotation;
    private final T mRequestBody;
    private final ResponseBodyChecker mChecker;
    private final RewriteRequestBody mRequestRewriter;
    private final RewriteResponseBody mResponseRewriter;
    private final RewriteHeader mHeaderRewriter;
    private int mStatusCode;
    private Map<String, String> mResponseHeaders;
    private Runnable mOnCancel;

    public GsonRequest(Class<? extends Annotation> paramAnno, int method, String url, T body, Type entityType,
                       ResponseBodyChecker checker, RewriteRequestBody reqRewriter,
                       RewriteResponseBody respRewriter, RewriteHeader headerRewriter) {
        super(method, url, body, entityType);
        mParamAnnotation = paramAnno;
        mRequestBody = body;
        mChecker = checker;
        mRequestRewriter = reqRewriter;
        mResponseRewriter = respRewriter;
        mHeaderRewriter = headerRewriter;
    }

    public Class<? extends Annotation> getParamAnnotation() {
        return mParamAnnotation;
    }

    public T getRequestBody() {
        return mRequestBody;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public Map<String, String> getResponseHeaders() {
        return mResponseHeaders;
    }

    /**
     * Runs once when the request is cancelled, so a caller waiting for its answer can stop.
     */
    void setOnCancel(Runnable onCancel) {
        mOnCancel = onCancel;
    }

    @Override
    public void cancel() {
        super.cancel();
        Runnable onCancel = mOnCancel;
        mOnCancel = null;
        if (onCancel != null) {
            onCancel.run();
        }
    }

    @Override
    public Uri uri() {
        return Uri.parse(getUrl());
    }

    @Override
    public String method() {
        return getMethod() == Method.POST ? "POST" : "GET";
    }

    /**
     * A new map on each call, filled by the header rewriter.
     */
    @Override
    public Map<String, String> headers() {
        Map<String, String> headers = new TreeMap<>();
        if (mHeaderRewriter != null) {
            Map<String, String> rewritten = mHeaderRewriter.get();
            if (rewritten != null) {
                for (Map.Entry<String, String> entry : rewritten.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        headers.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        return headers;
    }

    @Override
    public boolean isHttps() {
        return "https".equalsIgnoreCase(uri().getScheme());
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return new HashMap<>(headers());
    }

    @Override
    public void onDeliverStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }

    @Override
    public void onDeliverHeaderProperties(Map<String, String> headers) {
        mResponseHeaders = headers;
    }

    @Override
    public String onRequestVoToJSON(T vo) {
        if (vo == null) {
            return null;
        }
        JsonElement json = GSON.toJsonTree(vo);
        String text = mRequestRewriter != null ? mRequestRewriter.onRequestJsonElement(this, json) : json.toString();
        log.append(String.format("--> %s %s", method(), getUrl())).append(convertSimpleBody(text));
        return text;
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public R onResponseJSONToEntity(String jsonStr, Type entityType) throws Exception {
        log.append(convertSimpleBody(jsonStr));
        JsonElement json = mChecker != null ? mChecker.beforeResponseJson(this, jsonStr) : JsonParser.parseString(jsonStr);
        if (mResponseRewriter != null) {
            json = mResponseRewriter.onResponseJson(this, json);
        }
        if (mChecker != null) {
            json = mChecker.bodyConvert(this, json);
        }
        if (entityType == null || json == null || json.isJsonNull()) {
            return null;
        }
        if (entityType == JSONObject.class) {
            return (R) new JSONObject(json.toString());
        }
        if (entityType == JSONArray.class) {
            return (R) new JSONArray(json.toString());
        }
        if (entityType == String.class) {
            return (R) (json.isJsonPrimitive() ? json.getAsString() : json.toString());
        }
        return GSON.fromJson(json, entityType);
    }

    @Override
    public byte[] getByteByMultipart() throws Exception {
        return null;
    }
}
