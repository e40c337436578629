/*
 * Volley request base that turns a request object T into a body, and a response into R, through
 * subclass hooks. After construction the subclass must call onSubclassConstructedInitialized,
 * which caches the JSON of T for non-multipart requests. getBody sends that JSON as it is,
 * re-encodes it as form pairs when the content type is the form type, or asks getByteByMultipart
 * for a multipart body. parseNetworkResponse reports the status and headers to the subclass before
 * converting the decoded text, and turns any exception into a ParseError. Responses go to the
 * listener read under mLock, which cancel clears.
 */
package com.fenretix.volley.oio;

import android.text.TextUtils;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.fenretix.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对象类型请求封装
 *
 * @param <R> 响应参数类型
 * @param <T> 请求参数类型
 */
abstract class ObjectTypeRequest<R, T> extends Request<R> {
    final static String PROTOCOL_CHARSET = "utf-8";// 默认编码
    /**
     * These are full header strings. getBody compares the form one by exact equality, so a custom
     * form type spelled differently (for example without the space before charset) falls to the
     * JSON branch.
     */
    final static String PROTOCOL_CONTENT_TYPE_JSON = String.format("application/json; charset=%s", PROTOCOL_CHARSET);// JSON
    final static String PROTOCOL_CONTENT_TYPE_FORM = String.format("application/x-www-form-urlencoded; charset=%s", PROTOCOL_CHARSET);// FORM
    protected final static String TWO_HYPHENS = "--";
    protected final static String LINE_END = "\r\n";
    /**
     * Created lazily by the log wrapper on the first append or e call; print does nothing until
     * then.
     */
    private OLogImpl oLog;
    /**
     * Cleared by cancel under mLock, so a response parsed after cancellation finds no listener and
     * is dropped.
     */
    @GuardedBy("mLock")
    @Nullable
    private Response.Listener<R> mListener;// 响应监听
    private final Object mLock = new Object();
    private final Type mEntityType;// 请求响应类型
    private final T mVO;// 请求实体
    /**
     * Stays null until onSubclassConstructedInitialized runs, and always stays null for multipart
     * requests; the JSON and form branches of getBody then send no body.
     */
    private String mJsonStr;// 请求数据json

    /**
     * The error listener is passed as null here and is supplied later through setListener.
     */
    public ObjectTypeRequest(int method, @NonNull String url, T vo, Type entityType) {
        super(method, url, null);
        this.mVO = vo;
        this.mEntityType = entityType;
    }

    // 转换表单请求数据
    private byte[] encodeParameters(JSONObject params, String paramsEncoding) throws UnsupportedEncodingException, JSONException {
        StringBuilder encodedParams = new StringBuilder();
        Iterator<String> iterator = params.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = params.get(key);
            encodedParams.append(URLEncoder.encode(key, paramsEncoding));
            encodedParams.append('=');
            encodedParams.append(URLEncoder.encode(value.toString(), paramsEncoding));
            encodedParams.append('&');
        }
        return encodedParams.toString().getBytes(paramsEncoding);
    }

    /**
     * Buffers lines until print is called; append and e share one lazily created OLogImpl.
     */
    protected final OLog log = new OLog() {
        @Override
        public OLog append(String msg) {
            if (oLog == null) {
                oLog = new OLogImpl("EHK-VOLLEY", 2);
            }
            return oLog.append(msg);
        }

        @Override
        public void e(String tag, Throwable tr) {
            if (oLog == null) {
                oLog = new OLogImpl("EHK-VOLLEY", 2);
            }
            oLog.e(tag, tr);
        }

        @Override
        public void print() {
            if (oLog != null) {
                oLog.print();
            }
        }
    };

    /**
     * 非multipart请求时将请求实体转换成json
     */
    public void onSubclassConstructedInitialized() {
        // Must run after the subclass constructor finishes, because onRequestVoToJSON is a
        // subclass hook and may read subclass fields that are still unset while this base
        // constructor runs. Multipart requests skip it and build their body in getByteByMultipart.
        if (!(this instanceof MultipartRequest)) {// not multipart
            // 将实体对象转换成json
            mJsonStr = onRequestVoToJSON(mVO);
        }
    }

    public void setListener(@NonNull Response.Listener<R> listener, @Nullable Response.ErrorListener errorListener) {
        mListener = listener;
        super.setErrorListener(errorListener);
    }

    @Override
    public void cancel() {
        // The base cancel runs first; clearing the listener afterwards under the lock stops any
        // later deliverResponse from calling it.
        super.cancel();
        synchronized (mLock) {
            mListener = null;
        }
    }

    @Override
    public void deliverResponse(R response) {
        // The listener is read under the lock but invoked outside it, so a slow callback does not
        // block cancel.
        Response.Listener<R> listener;
        synchronized (mLock) {
            listener = mListener;
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public Response<R> parseNetworkResponse(NetworkResponse response) {
        try {
            // Status and headers reach the subclass before the body is converted. An exception
            // from either hook, from the charset decode or from onResponseJSONToEntity is caught
            // below and becomes a ParseError.
            onDeliverStatusCode(response.statusCode);
            onDeliverHeaderProperties(response.headers);
            // The charset comes from the Content-Type header, and is utf-8 when the header names
            // none.
            String jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            Response<R> success = Response.success(onResponseJSONToEntity(jsonStr, mEntityType), HttpHeaderParser.parseCacheHeaders(response));
            if (success.error != null && success.error.networkResponse != null) {
                log.append(String.format(Locale.CHINA, "<-- 200 OK %s (%dms)", getUrl(), success.error.networkResponse.networkTimeMs));
            } else {
                log.append(String.format(Locale.CHINA, "<-- 200 OK %s", getUrl()));
            }
            log.print();
            return success;
        } catch (Exception e) {
            Response<R> error = Response.error(new ParseError(e));
            if (error.error != null && error.error.networkResponse != null) {
                log.append(String.format(Locale.CHINA, "<-- %d OK %s (%dms)", error.error.networkResponse.statusCode, getUrl(), error.error.networkResponse.networkTimeMs));
            } else {
                log.append(String.format(Locale.CHINA, "<-- OK %s", getUrl()));
            }
            log.print();
            log.e("EHK-VOLLEY-ERROR", e);
            return error;
        }
    }

    /**
     * 返回请求内容类型
     */
    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE_JSON;
    }

    /**
     * 返回body数据
     */
    @Override
    public byte[] getBody() {
        try {
            byte[] body;
            // Read through the overridable getBodyContentType, so a subclass's content type
            // decides which branch builds the body.
            String contentType = getBodyContentType();
            log.append(String.format(Locale.CHINA, "--> ContentType : %s", contentType));
            // Exact match on the full form string "application/x-www-form-urlencoded;
            // charset=utf-8".
            if (PROTOCOL_CONTENT_TYPE_FORM.equals(contentType)) {
                if (mJsonStr != null) {
                    // The JSON text is parsed again as a JSONObject. A top-level array or scalar
                    // throws, and the catch below then fails the request.
                    body = encodeParameters(new JSONObject(mJsonStr), getParamsEncoding());
                } else {
                    body = null;
                }
            } else if (contentType.contains("multipart/form-data;")) {
                body = getByteByMultipart();
            } else {
                if (mJsonStr != null) {
                    body = mJsonStr.getBytes(PROTOCOL_CHARSET);
                } else {
                    body = null;
                }
            }
            if (body != null) {
                log.append(String.format(Locale.CHINA, "--> END POST (%d-byte body)", body.length));
            } else {
                log.append("--> END POST");
            }
            log.print();
            return body;
        } catch (Exception e) {
            // Any failure, including a JSONException from non-object JSON text in the form branch,
            // is logged and rethrown unchecked, so the request fails instead of going out without
            // its body.
            e.printStackTrace();
            VolleyLog.e(e, "Failed to build the request body for %s", getUrl());
            throw new RuntimeException(e);
        }
    }

    /**
     * The deprecated Volley entry points delegate here, so old callers see the same content type
     * and body.
     */
    @Override
    @Deprecated
    public String getPostBodyContentType() {
        return getBodyContentType();
    }

    @Override
    @Deprecated
    public byte[] getPostBody() {
        return getBody();
    }

    /**
     * 服务端回调状态
     */
    public abstract void onDeliverStatusCode(int statusCode);

    /**
     * 服务端回调头文件信息
     */

    public abstract void onDeliverHeaderProperties(Map<String, String> headers);

    /**
     * 请求实体转json
     */
    public abstract String onRequestVoToJSON(T vo);

    /**
     * json转响应数据实体
     */
    @Nullable
    public abstract R onResponseJSONToEntity(String jsonStr, Type entityType) throws Exception;

    /**
     * multipart请求时触发此回调方法
     */
    public abstract byte[] getByteByMultipart() throws Exception;

    /**
     * Runs only in debug mode, and only for text over 500 characters that begins with '{' and
     * contains '}'. The JSON is then parsed, long string values are shortened in place, and the
     * tree is written back out with Gson. A parse failure returns the input unchanged.
     */
    public String convertSimpleBody(String resStr) {
        if (!OIO.debug) {
            return resStr;
        }
        if (!TextUtils.isEmpty(resStr) && resStr.length() > 500 && resStr.charAt(0) == '{' && resStr.contains("}")) {
            try {
                JsonElement jsonElement = new JsonParser().parse(resStr);
                if (jsonElement.isJsonNull()) {
                    return resStr;
                }
                if (jsonElement.isJsonObject()) {
                    convertSimpleJsonObj(jsonElement);
                } else if (jsonElement.isJsonArray()) {
                    convertSimpleJsonArray(jsonElement);
                }
                return new Gson().toJson(jsonElement);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resStr;
    }

    /**
     * Recurses into nested objects and arrays; plain values directly inside an array are left as
     * they are.
     */
    public void convertSimpleJsonArray(JsonElement jsonElement) {
        for (JsonElement ele : jsonElement.getAsJsonArray()) {
            if (ele.isJsonObject()) {
                convertSimpleJsonObj(ele);
            } else if (ele.isJsonArray()) {
                convertSimpleJsonArray(ele);
            }
        }
    }

    /**
     * Walks every property and shortens strings over 500 characters, whether they are the property
     * itself or an item of an array property. The result is written back under the property's key,
     * so in the array case the whole property becomes that single string.
     */
    public void convertSimpleJsonObj(JsonElement jsonElement) {
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            JsonElement ele = entry.getValue();
            if (ele.isJsonObject()) {
                convertSimpleJsonObj(ele);
            } else if (ele.isJsonArray()) {
                for (JsonElement item : ele.getAsJsonArray()) {
                    if (item.isJsonObject()) {
                        convertSimpleJsonObj(item);
                    } else if (item.isJsonArray()) {
                        convertSimpleJsonArray(item);
                    } else {
                        if (!item.isJsonNull()) {
                            String str = item.getAsString();
                            if (!TextUtils.isEmpty(str) && str.length() > 500) {
                                // Keeps the first and last 11 characters, so a 600-character value
                                // becomes 11 + 22 marker characters + 11 = 44 characters.
                                String loc = str.substring(11, str.length() - 11);
                                String v = str.replace(loc, "......PRINT-OMIT......");
                                jsonObject.addProperty(entry.getKey(), v);
                            }
                        }
                    }
                }
            } else {
                if (!ele.isJsonNull()) {
                    String str = ele.getAsString();
                    if (!TextUtils.isEmpty(str) && str.length() > 500) {
                        String loc = str.substring(11, str.length() - 11);
                        String v = str.replace(loc, "......PRINT-OMIT......");
                        jsonObject.addProperty(entry.getKey(), v);
                    }
                }
            }
        }
    }

}
