/*
 * Builds the request for one service call from its annotated arguments. At most one parameter
 * annotation is allowed, and its argument becomes the request body object, except for @QueryMap,
 * which supplies none. A content type containing "multipart/form-data;" selects a MultipartRequest
 * instead of a GsonRequest. Both anonymous subclasses take their content type and extra headers
 * from the ServiceMethod, and fall back to the superclass when no content type was declared.
 */
package com.fenretix.volley.oio;

import android.text.TextUtils;
import android.util.Pair;

import com.fenretix.volley.oio.http.QueryMap;

import java.lang.annotation.Annotation;
import java.security.InvalidParameterException;
import java.util.Map;

/**
 * Http请求工厂
 */
final class RequestFactory {

    @SuppressWarnings({"unchecked"})
    public static <R, T> GsonRequest<R, T> create(int method, String url, Map<Class<? extends Annotation>, Pair<Annotation, Object>> parameters, final ServiceMethod serviceMethod, final ResponseBodyChecker checker, final RewriteRequestBody requestBodyRewriter, final RewriteResponseBody responseBodyRewriter, final RewriteHeader headerRewriter) {
        boolean multipart = TextUtils.isEmpty(serviceMethod.getContentType()) ? false : serviceMethod.getContentType().contains("multipart/form-data;");
        // Checked before the loop, so the loop sees at most one entry; with no entries, clz and
        // object stay null.
        if (parameters.size() > 1) {
            throw new InvalidParameterException("Only one annotation(@Body/@PartMap/@QueryMap/@Query) can be declared in a method parameter.");
        }
        Class<? extends Annotation> clz = null;
        Object object = null;
        for (Map.Entry<Class<? extends Annotation>, Pair<Annotation, Object>> entry : parameters.entrySet()) {
            clz = entry.getKey();
            // A @QueryMap argument is not used as the body, so object stays null for it.
            if (clz != QueryMap.class) {
                object = entry.getValue().second;
            }
        }
        if (multipart) {
            // The cast to Map checks the argument, so a non-map argument fails here with
            // ClassCastException; its keys and values are not checked.
            return (GsonRequest<R, T>) new MultipartRequest<R>((Class<? extends Annotation>) clz, method, url, (Map<String, Object>) object, serviceMethod.getEntityType(), checker, requestBodyRewriter, responseBodyRewriter, headerRewriter) {

                @Override
                public String getBodyContentType() {
                    return !TextUtils.isEmpty(serviceMethod.getContentType()) ? serviceMethod.getContentType() : super.getBodyContentType();
                }

                @Override
                public Map<String, String> headers() {
                    // The method-level @Headers entries are added over the superclass headers and
                    // replace any entry with the same name.
                    final Map<String, String> headers = super.headers();
                    headers.putAll(serviceMethod.getHeaderProperties());
                    return headers;
                }

                @Override
                public String getBoundary() {
                    // This is the same boundary that ServiceMethod embedded in the multipart
                    // content type, so the body's part separators match the header.
                    return serviceMethod.getBoundary();
                }
            };
        }
        return new GsonRequest<R, T>((Class<? extends Annotation>) clz, method, url, (T) object, serviceMethod.getEntityType(), checker, requestBodyRewriter, responseBodyRewriter, headerRewriter) {

            @Override
            public String getBodyContentType() {
                return !TextUtils.isEmpty(serviceMethod.getContentType()) ? serviceMethod.getContentType() : super.getBodyContentType();
            }

            @Override
            public Map<String, String> headers() {
                final Map<String, String> headers = super.headers();
                headers.putAll(serviceMethod.getHeaderProperties());
                return headers;
            }

        };
    }

}
