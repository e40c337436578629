/*
 * Reads one interface method's reflection data once and keeps it for building requests. It takes
 * the response type from the return type's first type argument, the verb and path from @GET or
 * @POST, and headers from @Headers. It takes the content type from @FormUrlEncoded, @MediaType or
 * @Multipart, and also records the @UrlEncoded flag and the positions of @Path parameters.
 * RequestFactory reads the content type, headers, boundary and entity type from it.
 */
package com.fenretix.volley.oio;

import android.util.Pair;

import com.fenretix.volley.oio.http.FormUrlEncoded;
import com.fenretix.volley.oio.http.GET;
import com.fenretix.volley.oio.http.Headers;
import com.fenretix.volley.oio.http.MediaType;
import com.fenretix.volley.oio.http.Multipart;
import com.fenretix.volley.oio.http.POST;
import com.fenretix.volley.oio.http.Path;
import com.fenretix.volley.oio.http.UrlEncoded;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

final class ServiceMethod {
    private final OIO mClient;// OIO引用
    private final Method mMethod;// 代理方法
    private final Map<String, String> mHeaderProperties = new HashMap<>();// 头部信息
    private final LinkedList<Integer> mPathIndexList;// paths请求参数
    /**
     * Fixed when this object is created, so every multipart request built from this method shares
     * one boundary; the same value is embedded in the multipart content type.
     */
    private final String mBoundary = "apiclient-" + System.currentTimeMillis();

    private String mContentType;// http请求内容類型
    private Type mEntityType;// 响应实体类类型
    private Pair<Integer, String> mRequestMethodPair;// 请求方式Pair[POST/GET,Path]
    private boolean mNeedUrlEncoded;// 是否需要进行url编码

    public ServiceMethod(OIO client, Method method) {
        mClient = client;
        mMethod = method;
        mPathIndexList = getPathIndexList(method);
        final Type returnType = method.getGenericReturnType();// 方法返回类型
        // For a return type X<Y> the entity type is Y; a plain class return type leaves it null.
        if (returnType instanceof ParameterizedType) {// 判断返回值是否是带参泛型
            Type[] types = ((ParameterizedType) returnType).getActualTypeArguments();
            if (types.length > 0) {
                mEntityType = types[0];
            }
        }
        final Annotation[] methodAnnotations = method.getDeclaredAnnotations();// 方法注解数组
        boolean mark = false;
        // A second GET or POST annotation throws, so at most one verb is recorded.
        for (Annotation annotation : methodAnnotations) {
            if (annotation instanceof POST) {
                if (mark) {
                    throw new IllegalArgumentException("Can only choose one -> 'GET' or 'POST");
                } else {
                    // The verb is stored as 1 for POST and 0 for GET, with the annotation's value
                    // as the path.
                    mRequestMethodPair = new Pair<Integer, String>(1, ((POST) annotation).value());// 记录请求方式
                    mark = true;
                }
            }
            if (annotation instanceof GET) {
                if (mark) {
                    throw new IllegalArgumentException("Can only choose one -> 'GET' or 'POST");
                } else {
                    mRequestMethodPair = new Pair<Integer, String>(0, ((GET) annotation).value());// 记录请求方式
                    mark = true;
                }
            }
            if (annotation instanceof Headers) {// 自定义Header
                for (String header : ((Headers) annotation).value()) {
                    // Entries must be "Name:Value". Only the first colon separates name from
                    // value, so "Host:a:80" keeps "a:80" as the value. Parts are not trimmed, so
                    // "Accept: x" keeps the leading space in the value.
                    final String[] hs = header.split(":", 2);
                    if (hs.length == 2) {
                        mHeaderProperties.put(hs[0], hs[1]);
                    }
                }
            }
            // FormUrlEncoded, MediaType and Multipart all write the same field, so when several
            // are present the one processed last wins.
            if (annotation instanceof FormUrlEncoded) {
                mContentType = ObjectTypeRequest.PROTOCOL_CONTENT_TYPE_FORM;
            }
            if (annotation instanceof MediaType) {// 自定义contentType
                mContentType = ((MediaType) annotation).value();
            }
            if (annotation instanceof Multipart) {// 是否使用multipart请求
                mContentType = "multipart/form-data;boundary=" + mBoundary;
            }
            if (annotation instanceof UrlEncoded) {// 需要url编码
                mNeedUrlEncoded = true;
            }
        }
    }

    public String getBoundary() {
        return mBoundary;
    }

    public OIO getClient() {
        return mClient;
    }

    public String getContentType() {
        return mContentType;
    }

    public Type getEntityType() {
        return mEntityType;
    }

    /**
     * Returns the live map rather than a copy; the request subclasses copy its entries into their
     * own header map.
     */
    public Map<String, String> getHeaderProperties() {
        return mHeaderProperties;
    }

    public Method getMethod() {
        return mMethod;
    }

    public String getPath() {
        return mRequestMethodPair != null ? mRequestMethodPair.second : "";
    }

    /**
     * 获取@Path注解属性参数的位置
     */
    public Queue<Integer> getPathIndexList() {
        // Returns a fresh copy on each call, so callers can poll the queue without changing the
        // stored list.
        return new LinkedList<Integer>(mPathIndexList);
    }

    /**
     * 请求方式（0: GET, 1: POST, 未声明时为-1）
     */
    public int getRequestMethod() {
        return mRequestMethodPair != null ? mRequestMethodPair.first : -1;
    }

    /**
     * 是否进行url编码
     */
    public boolean isNeedUrlEncoded() {
        return mNeedUrlEncoded;
    }

    private LinkedList<Integer> getPathIndexList(Method method) {
        final LinkedList<Integer> pathIndexList = new LinkedList<Integer>();
        final Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        for (int index = 0; index < parameterAnnotations.length; index++) {
            for (Annotation annotation : parameterAnnotations[index]) {
                if (annotation instanceof Path) {
                    pathIndexList.add(index);
                    break;
                }
            }
        }
        return pathIndexList;

    }
}
