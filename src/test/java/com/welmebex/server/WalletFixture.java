package com.welmebex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Test set-up of a wallet on the server stand-in: what the merchant's back end and the wallet's
 * earlier businesses (real name, agreements, pay code opening, bound cards) left behind.
 */
public final class WalletFixture {
    /**
     * The pay password of a ready wallet.
     */
    public static final String PAY_PASSWORD = "135790";

    private static WalletServer shared;

    private WalletFixture() {
    }

    /**
     * One server for every test of the process, set as the SDK's: the SDK keeps its network and
     * the merchant's platform certificate for the process, as an app does.
     */
    public static synchronized WalletServer sharedServer() throws Exception {
        if (shared == null) {
            shared = WalletServer.start().useForSdk();
        }
        return shared;
    }

    /**
     * Opens a wallet that has passed real name and the agreements and has a pay password, with its
     * pay code on or off,
     * and returns a device certificate (Base64 PKCS#12) issued to deviceNo.
     */
    public static String readyWallet(WalletServer server, String merchantId, String walletId, String deviceNo,
                                     boolean paycodeOpen) throws Exception {
        JsonObject open = new JsonObject();
        open.addProperty("name", "张三");
        open.addProperty("idCardNo", "110101199003070011");
        open.addProperty("mobile", "13800000000");
        post(server, "/merchant/wallet/open", merchantId, walletId, deviceNo, open);
        WalletServer.Wallet wallet = server.merchant(merchantId).wallets.get(walletId);
        wallet.personAuthed = true;
        wallet.payPasswordHash = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(PAY_PASSWORD.getBytes(StandardCharsets.UTF_8)));
        wallet.agreements.replaceAll((k, v) -> true);
        wallet.paycodeOpen = paycodeOpen;

        JsonObject order = new JsonObject();
        order.addProperty("businessType", "INSTALL_CERT");
        String token = post(server, "/merchant/order/create", merchantId, walletId, deviceNo, order).get("token").getAsString();
        JsonObject cert = new JsonObject();
        cert.addProperty("token", token);
        cert.addProperty("deviceName", "robolectric");
        cert.addProperty("osVersion", "15");
        return post(server, "/wallet/generate/certBySecretKey", merchantId, walletId, deviceNo, cert).get("pfx").getAsString();
    }

    /**
     * A bank card bound to the wallet.
     */
    public static void bindCard(WalletServer server, String merchantId, String walletId, String id, String bankName, String last4) {
        JsonObject card = new JsonObject();
        card.addProperty("id", id);
        card.addProperty("bankName", bankName);
        card.addProperty("bankCardNumberDesc", "**** " + last4);
        card.addProperty("bankCardType", "DEBIT_CARD");
        card.addProperty("bankLogoUrl", server.getBaseUrl() + "/bank/logo/" + id + ".png");
        card.addProperty("balance", "0");
        card.addProperty("usable", true);
        server.merchant(merchantId).wallets.get(walletId).cards.put(id, card);
    }

    /**
     * The pay codes of every batch the server issued to the wallet, in issue order.
     */
    public static List<String> issuedCodes(WalletServer server, String merchantId, String walletId) {
        List<String> codes = new ArrayList<>();
        for (JsonObject batch : server.merchant(merchantId).wallets.get(walletId).batches) {
            for (JsonElement code : batch.getAsJsonArray("payCodes")) {
                codes.add(code.getAsJsonObject().get("codeData").getAsString());
            }
        }
        return codes;
    }

    static JsonObject post(WalletServer server, String path, String merchantId, String walletId, String deviceNo,
                                   JsonObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        for (Map.Entry<String, String> header : Map.of("merchantId", merchantId, "walletId", walletId,
                "deviceNo", deviceNo, "Content-Type", "application/json").entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        JsonObject reply = JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        if (!"SUCCESS".equals(reply.get("status").getAsString())) {
            throw new IllegalStateException(path + ": " + reply);
        }
        return reply;
    }
}
