package com.welmebex.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * What the merchant's back end and a wallet's earlier businesses leave on the server stand-in,
 * for the screen tests: an opened wallet, its orders, a device certificate, a pay password.
 */
public final class ScreenWallets {
    public static final String NAME = "张三";
    public static final String ID_CARD_NO = "110101199003070011";
    public static final String MOBILE = "13800000000";

    private final WalletServer server;
    private final String merchantId;
    private final String walletId;

    public ScreenWallets(WalletServer server, String merchantId, String walletId) {
        this.server = server;
        this.merchantId = merchantId;
        this.walletId = walletId;
    }

    /**
     * Opens the wallet with its real-name data; passed marks real name and agreements as done.
     */
    public ScreenWallets open(boolean passed) throws Exception {
        return open(passed, null);
    }

    /**
     * As open(passed), with a bank card of the number bound by the merchant.
     */
    public ScreenWallets open(boolean passed, String bankCardNumber) throws Exception {
        JsonObject open = new JsonObject();
        open.addProperty("name", NAME);
        open.addProperty("idCardNo", ID_CARD_NO);
        open.addProperty("mobile", MOBILE);
        open.addProperty("bankCardNumber", bankCardNumber);
        post("/merchant/wallet/open", "-", open);
        if (passed) {
            wallet().personAuthed = true;
            wallet().agreements.replaceAll((k, v) -> true);
        }
        return this;
    }

    /**
     * A pay password of the digits, set as the SDK's keyboard sends it (each key encoded with the
     * wallet id, ";" between).
     */
    public ScreenWallets password(String digits) throws Exception {
        wallet().payPasswordHash = WalletServer.hash(keyed(digits));
        return this;
    }

    public boolean isPassword(String digits) throws Exception {
        return WalletServer.hash(keyed(digits)).equals(wallet().payPasswordHash);
    }

    private String keyed(String digits) throws Exception {
        StringBuilder keys = new StringBuilder();
        for (char digit : digits.toCharArray()) {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(walletId.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            keys.append(keys.length() == 0 ? "" : ";");
            for (byte b : mac.doFinal(String.valueOf(digit).getBytes(StandardCharsets.UTF_8))) {
                keys.append(String.format("%02x", b));
            }
        }
        return keys.toString();
    }

    /**
     * A token of a new order of the business.
     */
    public String order(String businessType) throws Exception {
        JsonObject order = new JsonObject();
        order.addProperty("businessType", businessType);
        return post("/merchant/order/create", "-", order).get("token").getAsString();
    }

    /**
     * The order of the token as paid.
     */
    public void paid(String token) {
        server.orders.get(token).status = "PAID";
    }

    /**
     * A device certificate (Base64 PKCS#12) issued to the device.
     */
    public String certificate(String deviceNo, String deviceName) throws Exception {
        JsonObject cert = new JsonObject();
        cert.addProperty("token", order("INSTALL_CERT"));
        cert.addProperty("deviceName", deviceName);
        cert.addProperty("osVersion", "15");
        return post("/wallet/generate/certBySecretKey", deviceNo, cert).get("pfx").getAsString();
    }

    private WalletServer.Wallet wallet() {
        return server.merchant(merchantId).wallets.get(walletId);
    }

    /** The devices holding a certificate of the wallet. */
    public java.util.Set<String> devices() {
        return wallet().devices.keySet();
    }

    /** The wallet's agreements, confirmed or not, by id. */
    public Map<String, Boolean> agreements() {
        return wallet().agreements;
    }

    public boolean personAuthed() {
        return wallet().personAuthed;
    }

    public int wrongPasswords() {
        return wallet().wrongPasswords;
    }

    public String passwordHash() {
        return wallet().payPasswordHash;
    }

    /** The wallet's balance in cents. */
    public long balance() {
        return wallet().balance;
    }

    private JsonObject post(String path, String deviceNo, JsonObject body) throws Exception {
        return WalletFixture.post(server, path, merchantId, walletId, deviceNo, body);
    }
}
