package com.fenretix.volley.oio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.fenretix.volley.oio.http.POST;
import com.fenretix.sdk.wepay.network.WbxDnsResolver;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welmebex.server.WalletServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A call made through OIO's proxy, HttpCall, the SDK's resolver and the Volley queue reaches the
 * wallet server and gets its answer; the server's error envelope fails the call through the
 * checker.
 */
@RunWith(RobolectricTestRunner.class)
public class OIOServerTest {

    interface Service {
        @POST("/merchant/order/create")
        Call<JsonObject> createOrder(Map<String, Object> body);

        @POST("wallet/agreement/query")
        Call<JsonObject> agreements(Map<String, Object> body);

        @POST("clientToken/validateAndQueryInfo")
        Call<JsonObject> validate(Map<String, Object> body);
    }

    private WalletServer server;
    private OIO oio;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        server = WalletServer.start().useForSdk();
        oio = new OIO.Builder(RuntimeEnvironment.getApplication())
                .baseUrl(server.getBaseUrl())
                .dns(WbxDnsResolver.DEFAULT)
                .rewriteHeader(() -> new TreeMap<>(Map.of("merchantId", "M1", "walletId", "W1", "deviceNo", "D1")))
                .responseBodyChecker(new ResponseBodyChecker() {
                    @Override
                    public JsonElement beforeResponseJson(ProtectedRequest request, String raw) {
                        return com.google.gson.JsonParser.parseString(raw);
                    }

                    @Override
                    public JsonElement bodyConvert(ProtectedRequest request, JsonElement json) {
                        if (!"SUCCESS".equals(json.getAsJsonObject().get("status").getAsString())) {
                            throw new IllegalStateException(json.getAsJsonObject().get("code").getAsString());
                        }
                        return json;
                    }
                })
                .build();
    }

    @After
    public void tearDown() {
        oio.stop();
        server.stop();
        worker.shutdownNow();
    }

    private <T> Response<T> execute(Call<T> call) throws Exception {
        Future<Response<T>> future = worker.submit(call::execute);
        long until = System.currentTimeMillis() + 20_000;
        while (!future.isDone() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        return future.get(1, TimeUnit.SECONDS);
    }

    @Test
    public void callGetsTheServersAnswerAndAnErrorEnvelopeFailsTheCall() throws Exception {
        Service service = oio.create(Service.class);
        Map<String, Object> order = new HashMap<>(Map.of("merchantId", "M1", "walletId", "W1",
                "businessType", "APP_PAY", "amount", "1250"));
        Response<JsonObject> created = execute(service.createOrder(order));
        assertTrue(created.isSuccess());
        String token = created.result.get("token").getAsString();

        Call<JsonObject> agreements = service.agreements(new HashMap<>(Map.of("isEncryption", false)));
        assertEquals("/wallet/agreement/query", agreements.request().uri().getPath());
        assertEquals("W1", agreements.request().headers().get("walletId"));
        Response<JsonObject> answer = execute(agreements);
        assertEquals(2, answer.result.getAsJsonArray("agreementList").size());

        Response<JsonObject> unsigned = execute(service.validate(new HashMap<>(Map.of("token", token))));
        assertTrue(unsigned.error instanceof ParseError);
        assertEquals(WalletServer.CERT_INVALID, unsigned.error.getCause().getMessage());
    }
}
