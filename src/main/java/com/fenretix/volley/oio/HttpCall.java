package com.fenretix.volley.oio;

import android.util.Pair;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.fenretix.volley.InvalidationRequestError;
import com.fenretix.volley.oio.http.Path;
import com.fenretix.volley.oio.http.QueryMap;

import java.lang.annotation.Annotation;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;

/**
 * One call of a service method: builds its request from the arguments on first use, and
 * execute() sends it through the queue and waits for the answer.
 */
public class HttpCall<T> implements Call<T> {
    private final RequestQueue mRequestQueue;
    private final Object mTag;
    private final RetryPolicy mRetryPolicy;
    private final ServiceMethod mServiceMethod;
    private final Object[] mArgs;
    private final ResponseBodyChecker mChecker;
    private final RewriteRequestBody mRequestRewriter;
    private final RewriteResponseBody mResponseRewriter;
    private final RewriteHeader mHeaderRewriter;
    private GsonRequest<T, ?> mRequest;

    public HttpCall(RequestQueue requestQueue, Object tag, RetryPolicy retryPolicy, ServiceMethod serviceMethod,
                    Object[] args, ResponseBodyChecker checker, RewriteRequestBody requestRewriter,
                    RewriteResponseBody responseRewriter, RewriteHeader headerRewriter) {
        mRequestQueue = requestQueue;
        mTag = tag;
        mRetryPolicy = retryPolicy;
        mServiceMethod = serviceMethod;
        mArgs = args != null ? args : new Object[0];
        mChecker = checker;
        mRequestRewriter = requestRewriter;
        mResponseRewriter = responseRewriter;
        mHeaderRewriter = headerRewriter;
    }

    @Override
    public synchronized ProtectedRequest request() {
        if (mRequest == null) {
            mRequest = createRequest();
        }
        return mRequest;
    }

    private GsonRequest<T, ?> createRequest() {
        if (mServiceMethod.getRequestMethod() < 0) {
            throw new IllegalStateException("Missing 'GET' or 'POST' on " + mServiceMethod.getMethod());
        }
        final Map<Class<? extends Annotation>, Pair<Annotation, Object>> parameters = new HashMap<>();
        final Map<String, Object> query = new HashMap<>();
        final Annotation[][] annotations = mServiceMethod.getMethod().getParameterAnnotations();
        for (int index = 0; index < annotations.length; index++) {
            if (annotations[index].length == 0) {
                // A bare argument is the body.
                parameters.put(null, new Pair<>(null, mArgs[index]));
            }
            for (Annotation annotation : annotations[index]) {
                if (annotation instanceof Path) {
                    continue;
                }
                if (annotation instanceof QueryMap && mArgs[index] instanceof Map) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) mArgs[index]).entrySet()) {
                        query.put(String.valueOf(entry.getKey()), entry.getValue());
                    }
                }
                parameters.put(annotation.annotationType(), new Pair<>(annotation, mArgs[index]));
            }
        }
        GsonRequest<T, ?> request = RequestFactory.create(mServiceMethod.getRequestMethod(), url(query), parameters,
                mServiceMethod, mChecker, mRequestRewriter, mResponseRewriter, mHeaderRewriter);
        request.onSubclassConstructedInitialized();
        request.setTag(mTag);
        request.setShouldCache(false);
        if (mRetryPolicy != null) {
            request.setRetryPolicy(mRetryPolicy);
        }
        return request;
    }

    /**
     * Base URL + path, each "{...}" of the path filled in order by the @Path arguments, then the
     * @QueryMap entries as the query.
     */
    private String url(Map<String, Object> query) {
        String base = mServiceMethod.getClient().getBaseUrl().toString();
        String path = mServiceMethod.getPath();
        Queue<Integer> pathIndexes = mServiceMethod.getPathIndexList();
        StringBuilder filled = new StringBuilder();
        int from = 0;
        while (true) {
            int open = path.indexOf('{', from);
            int close = open < 0 ? -1 : path.indexOf('}', open);
            if (close < 0 || pathIndexes.isEmpty()) {
                filled.append(path.substring(from));
                break;
            }
            String value = String.valueOf(mArgs[pathIndexes.poll()]);
            filled.append(path, from, open).append(mServiceMethod.isNeedUrlEncoded() ? encode(value) : value);
            from = close + 1;
        }
        StringBuilder url = new StringBuilder(base.endsWith("/") ? base.substring(0, base.length() - 1) : base);
        if (filled.length() > 0 && filled.charAt(0) != '/') {
            url.append('/');
        }
        url.append(filled);
        char separator = url.indexOf("?") < 0 ? '?' : '&';
        for (Map.Entry<String, Object> entry : query.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            url.append(separator).append(encode(entry.getKey())).append('=').append(encode(String.valueOf(entry.getValue())));
            separator = '&';
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, ObjectTypeRequest.PROTOCOL_CHARSET);
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Blocks the calling thread (never the thread that delivers answers) until the answer, an
     * error, or the request's cancellation, which answers InvalidationRequestError.
     */
    @Override
    public Response<T> execute() throws Exception {
        request();
        final GsonRequest<T, ?> request = mRequest;
        final CountDownLatch latch = new CountDownLatch(1);
        final Object[] result = new Object[1];
        final VolleyError[] error = new VolleyError[1];
        request.setListener(response -> {
            result[0] = response;
            latch.countDown();
        }, volleyError -> {
            error[0] = volleyError;
            latch.countDown();
        });
        request.setOnCancel(() -> {
            if (latch.getCount() > 0) {
                error[0] = new InvalidationRequestError("The request was cancelled: " + request.getUrl());
                latch.countDown();
            }
        });
        mRequestQueue.add(request);
        try {
            latch.await();
        } catch (InterruptedException e) {
            request.cancel();
            throw e;
        }
        if (error[0] != null) {
            return Response.error(error[0]);
        }
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return Response.success(value, null);
    }
}
