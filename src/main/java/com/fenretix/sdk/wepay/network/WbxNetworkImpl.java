/*
 * Provides a singleton network layer that keeps one configured OIO client per environment base
 * URL, cached in oioByUrl. The environment is a Delegates property. Its first read takes the SDK's
 * configured environment and builds that client, and each later change builds a client for the new
 * URL if none exists. getOIO reads the current environment and sets global debug flags. It then
 * builds a missing client under the map's lock before returning it. Each client adds headers from
 * KeyStorage, retry settings from Http constants, and a hostname check that also accepts the base
 * URL's host.
 */
package com.fenretix.sdk.wepay.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.fenretix.dns.oio.DnsOioResolver;
import com.fenretix.sdk.wepay.WbxSdkConstants;
import com.fenretix.sdk.wepay.WbxSdkConstants.Environment;
import com.fenretix.sdk.wepay.WbxSdkConstants.Http;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.utils.function.Supplier;
import com.fenretix.utils.property.Delegates;
import com.android.volley.DefaultRetryPolicy;
import com.fenretix.volley.oio.OIO;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

public class WbxNetworkImpl implements WbxNetwork {

    public static WbxNetwork getInstance() {

        // The holder class is initialised on first access, so the instance is created lazily, and
        // the JVM's class initialisation makes that creation thread-safe.
        return Helper.instance;
    }

    public static final class Helper {
        public static final WbxNetwork instance = new WbxNetworkImpl();
    }

    /**
     * Every access in this class synchronizes on this map itself.
     */
    public final Map<String, OIO> oioByUrl = new HashMap<>();
    public final Delegates<Environment> environment;
    {
        // The supplier builds the default client as a side effect of the first get(); the veto
        // lambda accepts every change; the change callback builds a client for the new
        // environment.
        environment = new Delegates<>(
            (Supplier<Environment>) this::defaultEnvironment,
            (oldValue, newValue) -> true,
            this::initEnvironmentIfNeeded
        );
    }

    public WbxNetworkImpl() {
    }

    @Override
    public String getBaseUrl() {

        return environment.get().getBaseUrl();
    }

    @Override
    public ConnectivityManager getConnectivityManager() {

        return (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public Context getContext() {

        return WbxContext.getInstance().getApplicationContext();
    }

    @Override
    public OIO getOIO() {

        Environment env = environment.get();
        String baseUrl = env.getBaseUrl();

        // These static flags are rewritten on every call and are true only for a debug build
        // pointed at a non-production environment.
        DnsOioResolver.debug = WbxSdkConstants.GlobalConfig.isDebug() && Environment.PRO != env;
        OIO.debug = WbxSdkConstants.GlobalConfig.isDebug() && Environment.PRO != env;

        // The setting that points the environment at a server may have moved it since it was built.
        synchronized (oioByUrl) {
            // initEnvironment takes this same lock again to store the client; Java monitors are
            // reentrant, so this does not deadlock.
            if (!oioByUrl.containsKey(baseUrl)) {
                initEnvironment(env);
            }
            return oioByUrl.get(baseUrl);
        }
    }

    @Override
    public boolean isPro() {

        return environment.get().isPro();
    }

    public void setEnvironment(Environment environment) {

        this.environment.set(environment);
    }

    private Environment defaultEnvironment(){

        return initEnvironment(WbxSdkConstants.INSTANCE.getEnvironment());
    }

    private void initEnvironmentIfNeeded(Environment oldValue, Environment newValue) {

        synchronized (oioByUrl) {
            // Setting the same environment again, or one whose URL already has a client, reuses
            // the existing client instead of rebuilding it.
            if (oldValue != newValue && !oioByUrl.containsKey(newValue.getBaseUrl())) {

                initEnvironment(newValue);
            }
        }
    }

    public final Environment initEnvironment(final Environment target) {

        // The lambdas below read baseUrl[0] each time they run, so headers and host checks use the
        // URL captured when the client was built.
        final String[] baseUrl = new String[] { target.getBaseUrl() };

        try
        {
            // The retry timeout passes through TimeUnit.SECONDS.toMillis, so a constant of 15
            // becomes 15000 ms.
            OIO protectedHttpNetwork = new OIO.Builder(getContext())
                .baseUrl(baseUrl[0])
                .rewriteRequestBody(new WbxRewriteRequestBody(getContext()))
                .rewriteResponseBody(new WbxRewriteResponseBody(getContext()))
                .rewriteHeader(() -> buildHeaders(baseUrl))
                .oioHurlStack(httpConnection -> {
                    // Only HTTPS connections get this verifier. It accepts a certificate that
                    // matches either the connecting host or the base URL's host.
                    if (httpConnection instanceof HttpsURLConnection) {

                        ((HttpsURLConnection) httpConnection).setHostnameVerifier((host, sslSession) ->
                            HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSession) ||
                                HttpsURLConnection.getDefaultHostnameVerifier().verify(Uri.parse(baseUrl[0]).getHost(), sslSession));
                    }
                })
                .responseBodyChecker(new WbxResponseBodyChecker())
                .retryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(Http.INITIAL_TIMEOUT_MS.get().intValue()), Http.MAX_NUM_RETRIES.get().intValue(), Http.BACKOFF_MULTIPLIER.get().floatValue()))
                .dns(Http.DNS.get())
                .build();

            synchronized (oioByUrl) {
                // A second build for the same URL replaces the earlier client.
                oioByUrl.put(baseUrl[0], protectedHttpNetwork);
            }

            // Only production initialises the DNS resolver, with the hosts of the base URL and of
            // each agreement page.
            if (target == Environment.PRO) {

                DnsOioResolver.DEFAULT.initByHttps(getContext(),
                    "YOUR_ACCOUNT_ID", "YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET", new String[]{
                    Uri.parse(target.getBaseUrl()).getHost(),
                    Uri.parse(target.getPrivacyPolicyUrl()).getHost(),
                    Uri.parse(target.getDirectionsForUseUrl()).getHost(),
                    Uri.parse(target.getFreePasswordAgreementUrl()).getHost(),
                    Uri.parse(target.getServiceAgreementUrl()).getHost(),
                    Uri.parse(target.getPaymentCodeAgreementUrl()).getHost()
                });
            }
        } catch (Exception e)
        {
            // On failure the target is still returned but no client is stored, so getOIO returns
            // null for that URL.
            e.printStackTrace();
        }

        return target;
    }

    private TreeMap<String, String> buildHeaders(String[] baseUrl) {

        // Built fresh on every request, so wallet and request ids reflect KeyStorage at send time;
        // TreeMap keeps the headers sorted by name.
        return new TreeMap<String, String>() {{
            put("merchantId", KeyStorage.getInstance().getWallet().getMerchantId());
            put("walletId", KeyStorage.getInstance().getWallet().getWalletId());
            put("deviceNo", KeyStorage.getInstance().getDeviceNumber());
            put("requestId", KeyStorage.getInstance().getRequestId());
            put("Host", Uri.parse(baseUrl[0]).getHost());
            put("Accept-Language", "zh_CN");
        }};
    }
}
