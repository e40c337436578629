/*
 * Sets up a Volley RequestQueue (disk cache, network, worker count, response delivery) and turns
 * annotated service interfaces into dynamic proxies. Each interface call that is not an Object
 * method becomes a new HttpCall that carries the shared queue, a cancel tag, the retry policy, a
 * cached ServiceMethod for the Method, the call arguments, and the optional body/header rewrite
 * hooks. The queue is started in the constructor and keeps running until stop(). Requests can
 * later be cancelled by tag, or by a filter that matches URLs against a service method's GET/POST
 * path.
 */
package com.fenretix.volley.oio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ResponseDelivery;
import com.android.volley.RetryPolicy;
import com.fenretix.volley.oio.http.GET;
import com.fenretix.volley.oio.http.POST;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLSocketFactory;

public class OIO {
    /**
     * Process-wide switch shared by every instance; OLogImpl.print and the debug branches in
     * OIORun read it.
     */
    public static boolean debug = false;

    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes, used as the disk cache limit when cache() is never
     * called.
     */
    private static final int DEF_CACHE_SIZE_BYTES = 2 * 1024 * 1024;
    private static final String DEFAULT_CACHE_DIR = "OIO_CACHE";
    public static final int DEF_THREAD_POOL_SIZE = 4;

    private final URL mBaseUrl;
    private final RewriteRequestBody mRewriteRequestBody;
    private final RewriteResponseBody mRewriteResponseBody;
    private final RewriteHeader mRewriteHeader;
    private final RequestQueue mRequestQueue;
    private final RetryPolicy mRetryPolicy;
    private final ResponseBodyChecker mResponseBodyChecker;

    /**
     * Holds settings until build; setters that are never called leave null (or zero) values, and
     * these are copied into OIO as they are.
     */
    public static final class Builder {

        private final Context context;
        private String baseUrl;
        private RewriteRequestBody rewriteRequestBody;
        private RewriteResponseBody rewriteResponseBody;
        private RewriteHeader rewriteHeader;
        /**
         * Created when the Builder is constructed; ExecutorDelivery posts to the main looper, so
         * callbacks run on the UI thread unless responseDelivery() replaces it.
         */
        private ResponseDelivery delivery = new ExecutorDelivery(new Handler(Looper.getMainLooper()));
        private Dns dns;
        /**
         * Passed with dns to UrlRewriterImpl only by the no-argument build(); stays 0 when the
         * setter is not called.
         */
        private long dnsLookupTimeout;
        private SSLSocketFactory sslSocketFactory;
        private OIOHurlStack oioHurlStack;
        private RetryPolicy retryPolicy;
        private ResponseBodyChecker responseBodyChecker;
        private File cacheFile;
        private int threadPoolSize = DEF_THREAD_POOL_SIZE;
        private int cacheSizeBytes = DEF_CACHE_SIZE_BYTES;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /**
         * The caller's network is used as given, so dns, dnsLookupTimeout, sslSocketFactory and
         * oioHurlStack, which are read only by the private constructor that builds the HurlStack,
         * have no effect on this path.
         */
        public OIO build(@NonNull Network network) throws MalformedURLException {
            return new OIO(network, this);
        }

        /**
         * A null cacheFile is replaced by the default directory under the app cache dir when the
         * OIO is constructed.
         */
        public Builder cache(File cacheFile, int cacheSizeBytes) {
            this.cacheFile = cacheFile;
            this.cacheSizeBytes = cacheSizeBytes;
            return this;
        }

        public Builder dns(Dns dns) {
            this.dns = dns;
            return this;
        }

        public Builder oioHurlStack(OIOHurlStack oioHurlStack) {
            this.oioHurlStack = oioHurlStack;
            return this;
        }

        public Builder responseBodyChecker(ResponseBodyChecker responseBodyChecker) {
            this.responseBodyChecker = responseBodyChecker;
            return this;
        }

        public Builder responseDelivery(ResponseDelivery delivery) {
            this.delivery = delivery;
            return this;
        }

        public Builder retryPolicy(RetryPolicy retryPolicy) {
            this.retryPolicy = retryPolicy;
            return this;
        }

        public Builder rewriteHeader(RewriteHeader rewriteHeader) {
            this.rewriteHeader = rewriteHeader;
            return this;
        }

        public Builder rewriteRequestBody(RewriteRequestBody rewriteRequestBody) {
            this.rewriteRequestBody = rewriteRequestBody;
            return this;
        }

        public Builder rewriteResponseBody(RewriteResponseBody rewriteResponseBody) {
            this.rewriteResponseBody = rewriteResponseBody;
            return this;
        }

        public Builder setDnsLookupTimeout(long dnsLookupTimeout) {
            this.dnsLookupTimeout = dnsLookupTimeout;
            return this;
        }

        public Builder sslSocketFactory(SSLSocketFactory sslSocketFactory) {
            this.sslSocketFactory = sslSocketFactory;
            return this;
        }

        public Builder threadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        public OIO build() throws MalformedURLException {
            return new OIO(this);
        }

    }

    public static RequestQueue.RequestFilter filter(Class<?> clazz,
                                                    String methodName,
                                                    Class... parameterTypes) {
        // A null result is ignored by cancelAll(RequestFilter), so bad arguments turn that call
        // into a no-op.
        if (clazz == null || TextUtils.isEmpty(methodName)) return null;

        return new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                if (request == null || TextUtils.isEmpty(request.getUrl())) {
                    return false;
                }
                Method method = null;
                try {
                    // The method is looked up again on every apply call; getMethod finds only
                    // public methods, and a NoSuchMethodException ends in the catch below, so the
                    // request does not match.
                    method = clazz.getMethod(methodName, parameterTypes);
                    method.setAccessible(true);
                    for (Annotation annotation : method.getDeclaredAnnotations()) {
                        if (annotation instanceof POST) {
                            return request.getUrl().contains(((POST) annotation).value());
                        } else if (annotation instanceof GET) {
                            return request.getUrl().contains(((GET) annotation).value());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (method != null) {
                        method.setAccessible(false);
                    }
                }
                return false;
            }
        };
    }

    /**
     * Fields are copied from the builder, then the cache directory is resolved and created before
     * the queue is built on it.
     */
    private OIO(@NonNull Network network, @NonNull Builder builder) throws MalformedURLException {
        // Parsing comes first, so a base URL that does not parse throws MalformedURLException
        // before any directory or queue is created.
        mBaseUrl = new URL(builder.baseUrl);
        mRewriteRequestBody = builder.rewriteRequestBody;
        mRewriteResponseBody = builder.rewriteResponseBody;
        mRewriteHeader = builder.rewriteHeader;
        mRetryPolicy = builder.retryPolicy;
        mResponseBodyChecker = builder.responseBodyChecker;
        // The resolved directory is written back into the builder, so reusing the builder keeps
        // the same cache location.
        builder.cacheFile = builder.cacheFile != null ? builder.cacheFile : new File(builder.context.getCacheDir(), DEFAULT_CACHE_DIR);
        builder.cacheFile.mkdirs();
        DiskBasedCache cache = new DiskBasedCache(builder.cacheFile, builder.cacheSizeBytes);
        mRequestQueue = new RequestQueue(cache, network, builder.threadPoolSize, builder.delivery);
        // The queue starts here, so proxies can enqueue right away; its dispatchers keep running
        // until stop().
        mRequestQueue.start();
    }

    /**
     * Builds the default network: a HurlStack that resolves hosts through UrlRewriterImpl with the
     * builder's dns and timeout and uses the given SSL factory, wrapped in a BasicNetwork.
     */
    private OIO(@NonNull final Builder builder) throws MalformedURLException {
        this(new BasicNetwork(
                        new HurlStack(new UrlRewriterImpl(builder.dns, builder.dnsLookupTimeout), builder.sslSocketFactory) {
                            @Override
                            public HttpURLConnection createConnection(URL url) throws IOException {
                                // Each connection HurlStack creates goes through the optional
                                // oioHurlStack hook before it is returned.
                                final HttpURLConnection connection = super.createConnection(url);

                                if (builder.oioHurlStack != null) {
                                    builder.oioHurlStack.onProxyConnection(connection);
                                }

                                return connection;
                            }
                        },
                        new ByteArrayPool(0x100000)
                ),
                builder
        );
    }

    /**
     * Null tags are skipped; the queue matches them against each request's tag, which for proxied
     * calls is the cancel object given to create().
     */
    public void cancelAll(Object tag) {
        if (mRequestQueue != null && tag != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public void cancelAll(RequestQueue.RequestFilter filter) {
        if (mRequestQueue != null && filter != null) {
            mRequestQueue.cancelAll(filter);
        }
    }

    /**
     * The interface class itself becomes the cancel tag, so cancelAll(Service.class) cancels every
     * call made through this proxy.
     */
    public <T> T create(Class<T> service) {
        return create(service, service);
    }

    public <T> T create(Class<T> service, Object cancel) {
        // Only a plain interface with no super-interfaces is accepted, so every proxied method is
        // declared on the service itself or on Object.
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        if (service.getInterfaces().length > 0) {
            throw new IllegalArgumentException("API interfaces must not extend other interfaces.");
        }

        final Object cancelFinal;
        // A null cancel tag falls back to the service class, the same tag the one-argument
        // overload uses.
        if (cancel != null) {
            cancelFinal = cancel;
        } else {
            cancelFinal = service;
        }

        // Every invocation builds a new HttpCall; only its ServiceMethod is shared, through
        // loadServiceMethod.
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> method.getDeclaringClass() == Object.class
                        ? objectMethod(service, proxy, method, args)
                        : new HttpCall(
                        mRequestQueue,
                        cancelFinal,
                        mRetryPolicy,
                        loadServiceMethod(method),
                        args,
                        mResponseBodyChecker,
                        mRewriteRequestBody,
                        mRewriteResponseBody,
                        mRewriteHeader
                )
        );
    }

    /**
     * Proxy routes only hashCode, equals and toString from Object here, so the default branch
     * serves toString, e.g. "com.example.Api@1b6d3586".
     */
    private static Object objectMethod(Class<?> service, Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            default:
                return service.getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
        }
    }

    /**
     * Equality and hashCode depend only on the base URL, so two instances with separate queues but
     * the same URL are equal; java.net.URL equality may resolve host names.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final OIO oio = (OIO) o;
        return Objects.equals(mBaseUrl, oio.mBaseUrl);
    }

    public URL getBaseUrl() {
        return mBaseUrl;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mBaseUrl);
    }

    /**
     * One ServiceMethod per reflected Method, kept for the life of this OIO.
     */
    private final Map<Method, ServiceMethod> serviceMethodCache = new ConcurrentHashMap<>();

    /**
     * Lock-free read first; on a miss, the check is repeated under the map lock so each Method's
     * ServiceMethod is built at most once, even when threads race.
     */
    public ServiceMethod loadServiceMethod(Method method) {
        ServiceMethod result = serviceMethodCache.get(method);
        if (result != null) return result;

        synchronized (serviceMethodCache) {
            result = serviceMethodCache.get(method);
            if (result == null) {
                result = new ServiceMethod(this, method);
                serviceMethodCache.put(method, result);
            }
        }
        return result;
    }

    /**
     * Stops the queue's dispatchers; later proxy calls can still add requests, but nothing
     * dispatches them.
     */
    public void stop() {
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }

    @Override
    public String toString() {
        return "OIO{" +
                "mBaseUrl=" + mBaseUrl +
                '}';
    }

}
