package com.welmebex.server;

import com.fenretix.crypto.EhkJNI;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import javax.crypto.Cipher;

/**
 * Stand-in for the wallet server, which can't be had: a JDK HttpServer on 127.0.0.1 (a free
 * port) that keeps, per merchant and wallet, the users and their real-name data, pay passwords,
 * device certificates (real PKCS#12 issued under the merchant platform certificate), bank cards,
 * agreements, orders and pay-code batches, and answers from that state in the SDK's envelope:
 * {"status":"SUCCESS","code":"200",...fields} or {"status":"FAIL","code":..., "cause":...}.
 * Encrypted requests ({data, encryptKey, sign}) are opened with the platform key and checked
 * against the device certificate; their answers go back encrypted to that device.
 * The merchant's own back end is played by the /merchant/* endpoints (open a wallet, place an
 * order), which the start command and the tests call.
 */
public final class WalletServer {
    public static final String OK = "200";
    public static final String WRONG_PASSWORD = "EJ0000302";
    public static final String UNKNOWN_CARD = "EJ0000501";
    public static final String CERT_INVALID = "EJ0000998";
    public static final String TOKEN_INVALID = "EJ0000401";
    public static final String BAD_REQUEST = "EJ0000400";

    /**
     * The endpoints a device may call before it holds a certificate (and the merchant's own), and
     * the deletion of its own, which the SDK sends unencrypted; every other one needs a body
     * signed by a device certificate of the wallet.
     */
    private static final java.util.regex.Pattern UNSIGNED = java.util.regex.Pattern.compile(
            "/merchant/.*|/wallet/generate/.*|/wallet/delete/cert|/wallet/auth/sms|/wallet/agreement/.*|/wallet/tracker/report|/wallet/check/config");

    private final HttpServer server;
    private final Map<String, Merchant> merchants = new ConcurrentHashMap<>();
    final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final Map<String, Function<Call, JsonObject>> routes = new LinkedHashMap<>();
    private final AtomicLong serial = new AtomicLong(System.currentTimeMillis());
    private final Map<String, Wallet> redirects = new ConcurrentHashMap<>();

    /**
     * The banks this server knows: card number prefix, bank code, bank name.
     */
    private static final String[][] BANKS = {
            {"6222", "ICBC", "工商银行"},
            {"6217", "CCB", "建设银行"},
            {"6228", "ABC", "农业银行"},
            {"4", "CMB", "招商银行"},
            {"5", "CMB", "招商银行"},
    };

    private WalletServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        routes();
    }

    public static WalletServer start() throws IOException {
        WalletServer walletServer = new WalletServer();
        walletServer.server.start();
        return walletServer;
    }

    /**
     * Points the SDK at this server: the base URL of every environment (the system properties
     * "wbx.baseUrl.DEV|QA|PRO" that WbxSdkConstants.Environment reads) and the DNS servers
     * ("wbx.dns.servers") of WbxDnsResolver.
     */
    public WalletServer useForSdk() {
        for (String environment : new String[]{"DEV", "QA", "PRO"}) {
            System.setProperty("wbx.baseUrl." + environment, getBaseUrl());
        }
        System.setProperty("wbx.dns.servers", "127.0.0.1");
        return this;
    }

    /**
     * How many behaviour rows the wallet's devices uploaded.
     */
    public int trackedLogCount(String merchantId, String walletId) {
        return merchant(merchantId).wallets.computeIfAbsent(walletId, k -> new Wallet()).logs.size();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---------------------------------------------------------------- state

    static final class Merchant {
        final String id;
        final KeyPair keys;
        final X509Certificate cert;
        final Map<String, Wallet> wallets = new ConcurrentHashMap<>();

        Merchant(String id, KeyPair keys, X509Certificate cert) {
            this.id = id;
            this.keys = keys;
            this.cert = cert;
        }
    }

    static final class Wallet {
        String name, idCardNo, mobile, payPasswordHash;
        String idCardAddress, idCardNation, idCardIssue, idCardPeriod, idCardPicStatus = "未上传";
        boolean personAuthed, paycodeOpen, faceScan, freePassword, locationPerm;
        String kaptchaId, smsCode;
        long balance;
        int wrongPasswords;
        final Map<String, X509Certificate> devices = new ConcurrentHashMap<>();
        final Map<String, String> deviceNames = new ConcurrentHashMap<>();
        final Map<String, String> deviceOs = new ConcurrentHashMap<>();
        final Map<String, JsonObject> cards = new LinkedHashMap<>();
        final Map<String, JsonObject> pendingCards = new ConcurrentHashMap<>();
        final Map<String, Boolean> agreements = new LinkedHashMap<>();
        final List<JsonObject> batches = new ArrayList<>();
        final List<JsonObject> logs = new ArrayList<>();

        Wallet() {
            agreements.put("SERVICE", false);
            agreements.put("PRIVACY", false);
        }
    }

    static final class Order {
        final String merchantId, walletId, businessType;
        final long amount, fee, expiresAt;
        String status = "WAIT_PAY";
        String smsCode, cardId, faceToken, remark;

        Order(String merchantId, String walletId, String businessType, long amount, long fee, long expiresAt) {
            this.merchantId = merchantId;
            this.walletId = walletId;
            this.businessType = businessType;
            this.amount = amount;
            this.fee = fee;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * One request: its headers, its (opened) body, and the device that signed it, if any.
     */
    final class Call {
        final String path, merchantId, walletId, deviceNo;
        final JsonObject body;
        boolean encrypted;
        X509Certificate device;

        Call(String path, String merchantId, String walletId, String deviceNo, JsonObject body) {
            this.path = path;
            this.merchantId = merchantId;
            this.walletId = walletId;
            this.deviceNo = deviceNo;
            this.body = body;
        }

        Merchant merchant() {
            return WalletServer.this.merchant(merchantId);
        }

        Wallet wallet() {
            return merchant().wallets.computeIfAbsent(walletId == null ? "" : walletId, k -> new Wallet());
        }

        String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    synchronized Merchant merchant(String merchantId) {
        return merchants.computeIfAbsent(merchantId == null ? "" : merchantId, id -> {
            try {
                KeyPair keys = rsa();
                X500Name name = new X500Name("CN=" + (id.isEmpty() ? "merchant" : id) + ",O=Wallet Platform");
                return new Merchant(id, keys, certificate(name, keys.getPublic(), name, keys.getPrivate()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    // ---------------------------------------------------------------- endpoints

    private void routes() {
        // the merchant's back end
        routes.put("/merchant/wallet/open", c -> {
            Wallet w = c.wallet();
            w.name = c.str("name");
            w.idCardNo = c.str("idCardNo");
            w.mobile = c.str("mobile");
            w.idCardAddress = c.str("idCardAddress");
            w.idCardNation = c.str("idCardNation");
            w.idCardIssue = c.str("idCardIssue");
            w.idCardPeriod = c.str("idCardPeriod");
            if (c.str("balance") != null) {
                w.balance = Long.parseLong(c.str("balance"));
            }
            // a wallet opened for a user the merchant has already verified: real name, agreements,
            // pay password (as the SDK's keyboard sends it) and a bound card
            if ("true".equals(c.str("verified"))) {
                w.personAuthed = true;
                w.agreements.replaceAll((id, confirmed) -> true);
            }
            if (c.str("payPassWord") != null) {
                w.payPasswordHash = hash(c.str("payPassWord"));
            }
            // the merchant's risk rule: pay only with the device's location
            w.locationPerm = "true".equals(c.str("locationPerm"));
            if (c.str("bankCardNumber") != null) {
                String cardNo = c.str("bankCardNumber");
                // its bank from the number, as a card bound through the SDK gets it
                JsonObject card = card(c, cardNo);
                card.addProperty("phoneNumber", w.mobile);
                w.cards.put(card.get("id").getAsString(), card);
            }
            return ok();
        });
        routes.put("/merchant/order/create", c -> {
            String token = UUID.randomUUID().toString().replace("-", "");
            long ttl = c.str("ttlSeconds") != null ? Long.parseLong(c.str("ttlSeconds")) : 900;
            Order created = new Order(c.merchantId, c.walletId, c.str("businessType"),
                    Long.parseLong(c.str("amount") != null ? c.str("amount") : "0"),
                    Long.parseLong(c.str("fee") != null ? c.str("fee") : "0"),
                    System.currentTimeMillis() + ttl * 1000);
            created.remark = c.str("remark");
            orders.put(token, created);
            JsonObject r = ok();
            r.addProperty("token", token);
            return r;
        });
        // certificates
        routes.put("/wallet/generate/certBySecretKey", c -> {
            Order order = order(c.str("token"), c);
            if (order == null) {
                return fail(TOKEN_INVALID, "token无效或已过期");
            }
            return issue(c);
        });
        routes.put("/wallet/generate/cert", c -> {
            Wallet w = c.wallet();
            if (w.idCardNo == null || !w.idCardNo.equals(c.str("identificationNumber"))) {
                return fail("EJ0000410", "证件号码与实名信息不符");
            }
            if (!smsMatches(w, c)) {
                return fail("EJ0000411", "短信验证码错误");
            }
            return issue(c);
        });
        routes.put("/wallet/cert/queryCertList", c -> {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, X509Certificate> e : c.wallet().devices.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("deviceNo", e.getKey());
                item.addProperty("deviceDesc", c.wallet().deviceNames.get(e.getKey()));
                item.addProperty("osVersion", c.wallet().deviceOs.get(e.getKey()));
                list.add(item);
            }
            JsonObject r = ok();
            r.add("certItems", list);
            r.addProperty("totalCount", list.size());
            return r;
        });
        Function<Call, JsonObject> deleteCert = c -> {
            String deviceNo = c.str("deviceNo") != null ? c.str("deviceNo") : c.deviceNo;
            return c.wallet().devices.remove(deviceNo) != null ? ok() : fail(CERT_INVALID, "证书不存在");
        };
        routes.put("/wallet/cert/deleteCertLogic", deleteCert);
        routes.put("/wallet/delete/cert", deleteCert);
        // the business of a token
        routes.put("/clientToken/validateAndQueryInfo", c -> {
            Order order = order(c.str("token"), c);
            if (order == null) {
                return fail(TOKEN_INVALID, "token无效或已过期");
            }
            Wallet w = c.wallet();
            JsonObject r = ok();
            r.addProperty("businessType", order.businessType);
            r.add("authItems", authItems(w));
            r.addProperty("hasPassword", w.payPasswordHash != null);
            r.addProperty("amount", cents(order.amount));
            r.addProperty("fee", cents(order.fee));
            r.add("wallet", walletInfo(w));
            r.add("walletSafety", safety(w));
            r.add("cashierInfo", cashier(w, order));
            JsonObject orderInfo = new JsonObject();
            orderInfo.addProperty("remark", order.remark);
            r.add("onlinePayOrder", orderInfo);
            r.add("appPayOrder", orderInfo);
            return r;
        });
        routes.put("/wallet/paycode/authSource", c -> {
            Wallet w = c.wallet();
            JsonObject r = ok();
            r.add("authItems", authItems(w));
            r.addProperty("hasPassword", w.payPasswordHash != null);
            r.add("wallet", walletInfo(w));
            r.add("walletSafety", safety(w));
            return r;
        });
        routes.put("/wallet/real/nameInfo", c -> {
            Wallet w = c.wallet();
            JsonObject r = walletInfo(w);
            r.addProperty("status", "SUCCESS");
            r.addProperty("code", OK);
            r.addProperty("idCardType", w.idCardNo == null ? null : "身份证");
            r.addProperty("nationality", w.idCardNo == null ? null : "中国");
            r.addProperty("idCardPicStatus", w.idCardPicStatus);
            r.addProperty("idCardValidity", "已上传".equals(w.idCardPicStatus) ? w.idCardPeriod : null);
            return r;
        });
        routes.put("/wallet/auth/user", c -> {
            Wallet w = c.wallet();
            if (w.idCardNo == null || !w.idCardNo.equals(c.str("identificationNumber"))) {
                return fail("EJ0000410", "证件号码与实名信息不符");
            }
            if (!smsMatches(w, c)) {
                return fail("EJ0000411", "短信验证码错误");
            }
            w.personAuthed = true;
            JsonObject r = ok();
            r.addProperty("authStatus", "SUCCESS");
            return r;
        });
        routes.put("/wallet/wallet/query", c -> {
            JsonObject r = walletInfo(c.wallet());
            r.addProperty("status", "SUCCESS");
            r.addProperty("code", OK);
            return r;
        });
        // real-name checks: SMS codes, face, ID number
        Function<Call, JsonObject> sendSms = c -> {
            Wallet w = c.wallet();
            if (w.mobile == null) {
                return fail(BAD_REQUEST, "钱包未实名");
            }
            w.kaptchaId = "K" + serial.incrementAndGet();
            w.smsCode = String.format("%06d", Math.abs((w.kaptchaId + w.mobile).hashCode()) % 1000000);
            JsonObject r = walletInfo(w);
            r.addProperty("status", "SUCCESS");
            r.addProperty("code", OK);
            r.addProperty("kaptchaId", w.kaptchaId);
            return r;
        };
        routes.put("/wallet/auth/sms", sendSms);
        routes.put("/wallet/send/captcha", sendSms);
        routes.put("/wallet/send/bindCardPhoneSms", sendSms);
        routes.put("/wallet/auth/bindCardPhoneSms", c -> {
            Wallet w = c.wallet();
            if (w.smsCode == null || !w.smsCode.equals(c.str("smsCode")) || !w.kaptchaId.equals(c.str("kaptchaId"))) {
                return fail("EJ0000411", "短信验证码错误");
            }
            JsonObject r = ok();
            r.addProperty("authStatus", "SUCCESS");
            r.addProperty("token", resetToken(c));
            return r;
        });
        routes.put("/wallet/dazzling/colorLiveAuth", c -> {
            JsonObject r = ok();
            r.addProperty("accessToken", UUID.randomUUID().toString());
            // a face payment of the order of this token may go on
            Order order = order(c.str("token"), c);
            if (order != null) {
                order.faceToken = r.get("accessToken").getAsString();
            }
            return r;
        });
        routes.put("/wallet/auth/person", c -> {
            c.wallet().personAuthed = true;
            JsonObject r = ok();
            r.addProperty("authStatus", "SUCCESS");
            return r;
        });
        routes.put("/wallet/query/personAuthStatus", c -> {
            JsonObject r = ok();
            r.addProperty("personAuthStatus", c.wallet().personAuthed ? "SUCCESS" : "NONE");
            r.addProperty("enableFaceAuth", true);
            return r;
        });
        routes.put("/wallet/auth/singleIdCardNo", c -> {
            Wallet w = c.wallet();
            if (w.idCardNo == null || !w.idCardNo.equalsIgnoreCase(c.str("identificationNumber"))) {
                return fail("EJ0000410", "证件号码与实名信息不符");
            }
            JsonObject r = ok();
            r.addProperty("authStatus", "SUCCESS");
            return r;
        });
        routes.put("/wallet/check/weakPassword", c -> {
            // the keys as the keyboard sends them (each one encoded, ";" between): six equal keys are weak
            String[] keys = String.valueOf(c.str("payPassWord")).split(";");
            return keys.length == 6 && java.util.Arrays.stream(keys).distinct().count() == 1
                    ? fail("EJ0000304", "密码过于简单，请重新设置") : ok();
        });
        // security settings switches
        routes.put("/wallet/face/scanConfigOpen", c -> {
            c.wallet().faceScan = true;
            return ok();
        });
        routes.put("/wallet/face/scanConfigClose", c -> {
            c.wallet().faceScan = false;
            return ok();
        });
        routes.put("/wallet/paycode/freePasswordPayOpen", c -> {
            c.wallet().freePassword = true;
            JsonObject r = ok();
            r.addProperty("withoutCodeStatus", true);
            return r;
        });
        routes.put("/wallet/paycode/freePasswordPayClose", c -> {
            c.wallet().freePassword = false;
            JsonObject r = ok();
            r.addProperty("withoutCodeStatus", false);
            return r;
        });
        // pay passwords
        routes.put("/wallet/set/tradePassword", c -> {
            Wallet w = c.wallet();
            if (w.payPasswordHash != null) {
                return fail("EJ0000303", "支付密码已设置");
            }
            w.payPasswordHash = hash(c.str("payPassWord"));
            return ok();
        });
        routes.put("/wallet/check/tradePassword", c -> checkPassword(c.wallet(), c.str("payPassWord"), () -> ok()));
        routes.put("/wallet/set/payPassWordValidOriginal", c -> checkPassword(c.wallet(), c.str("originalPayPassWord"), () -> {
            c.wallet().payPasswordHash = hash(c.str("payPassWord"));
            return ok();
        }));
        routes.put("/wallet/set/payPassWordForForgetPassword", c -> {
            if (order(c.str("token"), c) == null) {
                return fail(TOKEN_INVALID, "token无效或已过期");
            }
            c.wallet().payPasswordHash = hash(c.str("payPassWord"));
            return ok();
        });
        // bank cards
        // the wallet's bound bank cards (the balance is no card)
        routes.put("/wallet/get/allBankCards", c -> {
            JsonArray cards = new JsonArray();
            for (JsonObject card : c.wallet().cards.values()) {
                cards.add(card);
            }
            JsonObject r = ok();
            r.add("paymentModeList", cards);
            return r;
        });
        routes.put("/wallet/query/cashierInfo", c -> {
            Order order = order(c.str("token"), c);
            if (order == null) {
                return fail(TOKEN_INVALID, "token无效或已过期");
            }
            JsonObject r = ok();
            JsonObject cashierInfo = cashier(c.wallet(), order);
            // the wallet pays by the auth type it asks for, password or face
            if ("FACE_SCAN".equals(c.str("payAuthType")) || "PAY_PASSWORD".equals(c.str("payAuthType"))) {
                cashierInfo.addProperty("payAuthType", c.str("payAuthType"));
            }
            r.add("cashierInfo", cashierInfo);
            return r;
        });
        routes.put("/wallet/bind/cardSubmit", c -> {
            String cardNo = c.str("bankCardNumber");
            if (cardNo == null || !luhn(cardNo)) {
                return fail(UNKNOWN_CARD, "请输入正确银行卡号");
            }
            JsonObject card = card(c, cardNo);
            String id = card.get("id").getAsString();
            card.addProperty("smsCode", String.format("%06d", Math.abs(cardNo.hashCode()) % 1000000));
            c.wallet().pendingCards.put(id, card);
            JsonObject r = ok();
            r.addProperty("bindCardId", id);
            r.addProperty("cardType", card.get("bankCardType").getAsString());
            r.addProperty("bindStatus", "PROCESS");
            r.addProperty("kaptchaId", "K" + id);
            r.addProperty("needKaptcha", true);
            return r;
        });
        routes.put("/wallet/bind/cardConfirm", c -> {
            JsonObject card = c.wallet().pendingCards.get(String.valueOf(c.str("bindCardId")));
            if (card == null) {
                return fail(UNKNOWN_CARD, "银行卡不存在");
            }
            if (!card.get("smsCode").getAsString().equals(c.str("smsCode"))) {
                return fail("EJ0000410", "短信验证码错误");
            }
            c.wallet().pendingCards.remove(card.get("id").getAsString());
            card.remove("smsCode");
            c.wallet().cards.put(card.get("id").getAsString(), card);
            JsonObject r = ok();
            r.addProperty("bindCardId", card.get("id").getAsString());
            r.addProperty("cardType", card.get("bankCardType").getAsString());
            r.addProperty("bindStatus", "SUCCESS");
            if ("FORGETPASSWORD".equals(c.str("scene"))) {
                r.addProperty("token", resetToken(c));
            }
            return r;
        });
        routes.put("/wallet/unbind", c -> {
            if (c.wallet().cards.remove(String.valueOf(c.str("bindCardId"))) == null) {
                return fail(UNKNOWN_CARD, "银行卡不存在");
            }
            JsonObject r = ok();
            r.addProperty("bindStatus", "SUCCESS");
            return r;
        });
        // bank lookup by card number, banks that bind a card without its number, the bind result
        routes.put("/wallet/query/bankCard", c -> {
            JsonObject bank = c.str("bankCardNumber") == null ? null : bankOf(c.str("bankCardNumber"));
            if (bank == null) {
                return fail(UNKNOWN_CARD, "暂不支持该银行卡");
            }
            JsonObject r = ok();
            for (Map.Entry<String, JsonElement> e : bank.entrySet()) {
                r.add(e.getKey(), e.getValue());
            }
            return r;
        });
        routes.put("/wallet/list/banks", c -> {
            JsonArray banks = new JsonArray();
            for (String[] b : BANKS) {
                JsonObject bank = new JsonObject();
                bank.addProperty("bankCode", b[1]);
                bank.addProperty("bankName", b[2]);
                bank.addProperty("bankLogoUrl", getBaseUrl() + "/bank/logo/" + b[1]);
                bank.addProperty("bankLogoBackgroundUrl", getBaseUrl() + "/bank/logo/" + b[1] + "-background");
                JsonArray types = new JsonArray();
                types.add(cardType("DEBIT_CARD"));
                if (c.body.has("allowCredit") && c.body.get("allowCredit").getAsBoolean()) {
                    types.add(cardType("CREDIT_CARD"));
                }
                bank.add("supportedCardTypeItems", types);
                banks.add(bank);
            }
            JsonObject r = ok();
            r.add("banks", banks);
            return r;
        });
        routes.put("/wallet/one/stepBindBankCard", c -> {
            String[] b = null;
            for (String[] bank : BANKS) {
                if (bank[1].equals(c.str("bankCode"))) {
                    b = bank;
                }
            }
            if (b == null || c.str("callbackUrl") == null) {
                return fail(BAD_REQUEST, "暂不支持该银行");
            }
            String id = "C" + serial.incrementAndGet();
            String type = "CREDIT_CARD".equals(c.str("bankCardType")) ? "CREDIT_CARD" : "DEBIT_CARD";
            JsonObject card = new JsonObject();
            card.addProperty("id", id);
            card.addProperty("bankCode", b[1]);
            card.addProperty("bankName", b[2]);
            card.addProperty("bankCardNumberDesc", "**** " + id.substring(id.length() - 4));
            card.addProperty("bankCardType", type);
            card.addProperty("bankCardTypeDesc", cardType(type).get("cardTypeDesc").getAsString());
            card.addProperty("balance", "0");
            card.addProperty("usable", true);
            logos(card);
            card.addProperty("callbackUrl", c.str("callbackUrl"));
            c.wallet().pendingCards.put(id, card);
            redirects.put(id, c.wallet());
            JsonObject r = ok();
            r.addProperty("bindCardId", id);
            r.addProperty("bindStatus", "REDIRECT");
            r.addProperty("needRedirect", true);
            r.addProperty("bindCardRedirectUrl", getBaseUrl() + "/bank/redirect/" + id);
            r.addProperty("callbackUrl", c.str("callbackUrl"));
            return r;
        });
        routes.put("/wallet/bind/queryResult", c -> {
            String id = String.valueOf(c.str("bindCardId"));
            JsonObject card = c.wallet().cards.get(id);
            JsonObject r = ok();
            if (card != null) {
                r.addProperty("bindStatus", "SUCCESS");
            } else if ((card = c.wallet().pendingCards.get(id)) != null) {
                r.addProperty("bindStatus", "PROCESS");
            } else {
                return fail(UNKNOWN_CARD, "银行卡不存在");
            }
            r.addProperty("bindCardId", id);
            r.addProperty("bankName", card.get("bankName").isJsonNull() ? null : card.get("bankName").getAsString());
            r.addProperty("cardTypeDesc", card.get("bankCardTypeDesc").getAsString());
            if ("FORGETPASSWORD".equals(c.str("authType"))) {
                r.addProperty("token", resetToken(c));
            }
            return r;
        });
        // ID card and bank card photos: read from the wallet's real-name data (ID card) or from the
        // bar code printed on the card (bank card); both sides of the ID card are kept
        routes.put("/wallet/ocr/identify", c -> {
            java.awt.image.BufferedImage image = image(c.str("imageBase64"));
            if (image == null) {
                return fail(BAD_REQUEST, "图片无法识别");
            }
            Wallet w = c.wallet();
            JsonObject r = ok();
            r.addProperty("orderStatus", "SUCCESS");
            if ("BANKCARD".equals(c.str("type"))) {
                String cardNo = barcode(image);
                JsonObject bank = cardNo == null ? null : bankOf(cardNo);
                if (bank == null) {
                    return fail(UNKNOWN_CARD, "银行卡识别失败");
                }
                r.addProperty("bankCardNumber", cardNo);
                r.addProperty("bankName", bank.get("bankName").getAsString());
                r.addProperty("cardType", bank.get("cardType").getAsString());
                return r;
            }
            if (w.idCardNo == null || w.idCardNo.length() != 18) {
                return fail(BAD_REQUEST, "身份证识别失败");
            }
            r.addProperty("cardName", w.name);
            r.addProperty("idCardNumber", w.idCardNo);
            r.addProperty("birthday", w.idCardNo.substring(6, 14));
            r.addProperty("sex", (w.idCardNo.charAt(16) - '0') % 2 == 1 ? "M" : "F");
            r.addProperty("address", w.idCardAddress);
            r.addProperty("nation", w.idCardNation);
            r.addProperty("issue", w.idCardIssue);
            r.addProperty("period", w.idCardPeriod);
            return r;
        });
        routes.put("/wallet/id/cardPicSubmit", c -> {
            Wallet w = c.wallet();
            if (image(c.str("frontBase64")) == null || image(c.str("backBase64")) == null) {
                return fail(BAD_REQUEST, "图片无法识别");
            }
            if (w.idCardNo == null || !w.idCardNo.equals(c.str("idCardNumber"))) {
                return fail("EJ0000410", "证件号码与实名信息不符");
            }
            w.idCardPeriod = c.str("period");
            w.idCardPicStatus = "已上传";
            return ok();
        });
        // agreements
        routes.put("/wallet/agreement/query", c -> {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, Boolean> e : c.wallet().agreements.entrySet()) {
                JsonObject a = new JsonObject();
                a.addProperty("id", e.getKey());
                a.addProperty("title", "SERVICE".equals(e.getKey()) ? "《钱包服务协议》" : "《隐私政策》");
                a.addProperty("readTheWhole", false);
                a.addProperty("url", getBaseUrl() + "/agreement/" + e.getKey());
                a.addProperty("confirm", e.getValue());
                list.add(a);
            }
            JsonObject r = ok();
            r.add("agreementList", list);
            return r;
        });
        routes.put("/wallet/agreement/confirm", c -> {
            String id = c.str("id");
            if (id == null || !c.wallet().agreements.containsKey(id)) {
                return fail(BAD_REQUEST, "协议不存在");
            }
            c.wallet().agreements.put(id, true);
            return ok();
        });
        // orders and their payment
        routes.put("/wallet/on/appPayConfirm", c -> pay(c));
        routes.put("/wallet/online/payConfirm", c -> pay(c));
        routes.put("/wallet/transfer", c -> pay(c));
        routes.put("/wallet/red/envelope", c -> pay(c));
        routes.put("/wallet/deposit", c -> pay(c));
        routes.put("/wallet/withdraw", c -> pay(c));
        Function<Call, JsonObject> submitKaptcha = c -> {
            Order order = order(c.str("token"), c);
            JsonObject r = order == null ? fail(TOKEN_INVALID, "token无效或已过期")
                    : order.smsCode == null || !order.smsCode.equals(c.str("kaptchaCode")) ? fail("EJ0000410", "短信验证码错误")
                    : settle(order, c.wallet(), order.cardId);
            // every answer is final: the SDK passes its pay status on, SUCCESS or FAIL
            r.addProperty("payStatus", r.get("status").getAsString());
            return r;
        };
        routes.put("/wallet/apppay/submitKaptcha", submitKaptcha);
        routes.put("/wallet/recharge/submitKaptcha", submitKaptcha);
        routes.put("/wallet/transfer/submitKaptcha", submitKaptcha);
        routes.put("/wallet/redpacket/submitKaptcha", submitKaptcha);
        routes.put("/wallet/query/bindCardByToken", c -> {
            Order order = order(c.str("token"), c);
            if (order == null) {
                return fail(TOKEN_INVALID, "token无效或已过期");
            }
            JsonObject card = c.wallet().cards.get(String.valueOf(c.str("bindCardId")));
            if (card == null) {
                return fail(UNKNOWN_CARD, "银行卡不存在");
            }
            // credit cards confirm each payment with an SMS code, in the businesses that have an
            // SMS-code endpoint
            JsonObject r = ok();
            r.addProperty("needKaptcha", "CREDIT_CARD".equals(card.get("bankCardType").getAsString())
                    && java.util.Arrays.asList("RECHARGE", "TRANSFER", "REDPACKET", "APP_PAY").contains(order.businessType));
            return r;
        });
        routes.put("/wallet/validate/forMerchant", c -> {
            Order order = order(c.str("token"), c);
            if (order == null) {
                return fail(TOKEN_INVALID, "token无效或已过期");
            }
            java.util.function.Supplier<JsonObject> validated = () -> {
                order.status = "PAID";
                JsonObject r = ok();
                r.addProperty("orderStatus", "SUCCESS");
                r.addProperty("resultStatus", "SUCCESS");
                return r;
            };
            return "FACE_SCAN".equals(c.str("authType")) ? faced(order, validated) : checkPassword(c.wallet(), c.str("payPassWord"), validated);
        });
        routes.put("/wallet/silence/rescindSubmit", c -> {
            Order order = order(c.str("token"), c);
            if (order == null) {
                return fail(TOKEN_INVALID, "token无效或已过期");
            }
            return faced(order, () -> {
                order.status = "PAID";
                JsonObject r = ok();
                r.addProperty("orderStatus", "SUCCESS");
                return r;
            });
        });
        routes.put("/wallet/app/payQueryByToken", c -> {
            Order order = orders.get(String.valueOf(c.str("token")));
            if (order == null || !order.walletId.equals(c.walletId)) {
                return fail(TOKEN_INVALID, "token无效或已过期");
            }
            JsonObject r = ok();
            r.addProperty("orderStatus", "PAID".equals(order.status) ? "SUCCESS" : order.status);
            r.addProperty("amount", cents(order.amount));
            return r;
        });
        // pay codes
        routes.put("/wallet/paycode/open", c -> checkPassword(c.wallet(), c.str("payPassWord"), () -> {
            c.wallet().paycodeOpen = true;
            JsonObject r = ok();
            r.addProperty("payCodeSwitch", "OPEN");
            return r;
        }));
        routes.put("/wallet/paycode/close", c -> {
            c.wallet().paycodeOpen = false;
            c.wallet().batches.clear();
            JsonObject r = ok();
            r.addProperty("payCodeSwitch", "CLOSE");
            return r;
        });
        routes.put("/wallet/paycode/generate", c -> {
            Wallet w = c.wallet();
            if (!w.paycodeOpen) {
                return fail("EJ0000020", "付款码业务未开通");
            }
            String batchId = "B" + serial.incrementAndGet();
            long now = System.currentTimeMillis();
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA);
            String expire = format.format(new Date(now + 24 * 3600 * 1000L));
            JsonArray codes = new JsonArray();
            for (int i = 0; i < 10; i++) {
                JsonObject code = new JsonObject();
                code.addProperty("batchNo", batchId);
                code.addProperty("expireTime", expire);
                code.addProperty("codeData", String.format("28%016d", Math.abs((long) (batchId + i + c.walletId).hashCode()) * 100 + i));
                code.addProperty("codeOrder", i);
                codes.add(code);
            }
            JsonObject batch = ok();
            batch.addProperty("currentTime", format.format(new Date(now)));
            batch.addProperty("createTime", format.format(new Date(now)));
            batch.addProperty("expireTime", expire);
            batch.addProperty("eachShowTime", 60_000L);
            batch.addProperty("payCodeSwitch", "OPEN");
            batch.add("payCodes", codes);
            w.batches.add(batch);
            return batch;
        });
        routes.put("/wallet/paycode/queryPaymentModelList", c -> {
            // The bound cards a pay code may draw on, each with its bind number in the wallet.
            JsonArray cards = new JsonArray();
            int bindNumber = 0;
            for (JsonObject card : c.wallet().cards.values()) {
                JsonObject item = card.deepCopy();
                item.addProperty("walletBindNumber", String.valueOf(++bindNumber));
                cards.add(item);
            }
            JsonObject r = ok();
            r.add("bindCards", cards);
            return r;
        });
        routes.put("/wallet/paycode/queryOrderToken", c -> {
            // No shop has taken a code of this wallet: poll again later.
            JsonObject r = ok();
            r.addProperty("payCodeSwitch", c.wallet().paycodeOpen ? "OPEN" : "CLOSE");
            r.addProperty("nextInterval", 5000L);
            return r;
        });
        // risk config, urls, the trackers
        routes.put("/wallet/check/config", c -> {
            JsonObject r = ok();
            r.add("paths", array("/system/bin/su", "/system/xbin/su", "/sbin/su"));
            r.add("frameworks", array("de.robv.android.xposed.installer", "org.lsposed.manager"));
            r.add("suspiciousKeywords", array("frida", "xposed", "substrate"));
            return r;
        });
        routes.put("/wallet/url/check", c -> {
            Order order = order(c.str("url"), c);
            if (order == null) {
                return fail(TOKEN_INVALID, "token无效或已过期");
            }
            JsonObject r = ok();
            r.addProperty("url", getBaseUrl() + "/cashier/" + c.str("url"));
            return r;
        });
        Function<Call, JsonObject> upload = c -> {
            JsonElement logs = JsonParser.parseString(c.str("logs") != null ? c.str("logs") : "[]");
            if (!logs.isJsonArray()) {
                return fail(BAD_REQUEST, "logs");
            }
            for (JsonElement log : logs.getAsJsonArray()) {
                c.wallet().logs.add(log.getAsJsonObject());
            }
            JsonObject r = ok();
            r.addProperty("count", logs.getAsJsonArray().size());
            return r;
        };
        routes.put("/wallet/tracker/report", upload);
    }

    /**
     * The SMS code last sent to the wallet's phone (null before any): what the user reads off the
     * phone.
     */
    public String lastSmsCode(String merchantId, String walletId) {
        Wallet w = merchant(merchantId).wallets.get(walletId);
        return w == null ? null : w.smsCode;
    }

    /**
     * The token that lets the forgotten password be set again.
     */
    private String resetToken(Call c) {
        String token = UUID.randomUUID().toString().replace("-", "");
        orders.put(token, new Order(c.merchantId, c.walletId, "SETUP_PAY_PASSWORD", 0, 0, System.currentTimeMillis() + 900_000));
        return token;
    }

    private static boolean smsMatches(Wallet w, Call c) {
        return w.smsCode != null && w.smsCode.equals(c.str("smsCaptcha")) && w.kaptchaId.equals(c.str("kaptchaId"));
    }

    /**
     * The items the wallet still has to pass before a business: real-name, then the agreements.
     */
    private JsonArray authItems(Wallet w) {
        JsonArray items = new JsonArray();
        if (w.name == null || !w.personAuthed) {
            items.add("AUTH_PERSON");
        }
        if (w.agreements.containsValue(false)) {
            items.add("AGREEMENT_CONFIRM");
        }
        return items;
    }

    private JsonObject issue(Call c) {
        try {
            Merchant m = c.merchant();
            KeyPair keys = rsa();
            X500Name subject = new X500Name("CN=" + c.walletId + ",OU=" + (c.str("deviceName") != null ? c.str("deviceName").replace(",", " ") : "device") + ",O=Wallet Device");
            X509Certificate cert = certificate(subject, keys.getPublic(), X500Name.getInstance(m.cert.getSubjectX500Principal().getEncoded()), m.keys.getPrivate());
            KeyStore pfx = KeyStore.getInstance("PKCS12");
            pfx.load(null, null);
            char[] password = String.valueOf(c.deviceNo).toCharArray();
            pfx.setKeyEntry("device", keys.getPrivate(), password, new Certificate[]{cert, m.cert});
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pfx.store(out, password);
            c.wallet().devices.put(String.valueOf(c.deviceNo), cert);
            c.wallet().deviceNames.put(String.valueOf(c.deviceNo), String.valueOf(c.str("deviceName")));
            c.wallet().deviceOs.put(String.valueOf(c.deviceNo), String.valueOf(c.str("osVersion")));
            JsonObject r = ok();
            r.addProperty("pfx", Base64.getEncoder().encodeToString(out.toByteArray()));
            r.addProperty("serialNo", cert.getSerialNumber().toString(16));
            return r;
        } catch (Exception e) {
            return fail(BAD_REQUEST, e.toString());
        }
    }

    private JsonObject pay(Call c) {
        Order order = order(c.str("token"), c);
        if (order == null) {
            return fail(TOKEN_INVALID, "token无效或已过期");
        }
        Wallet w = c.wallet();
        String cardId = c.str("bindCardId");
        if ("KAPTCHA_AUTH".equals(c.str("payAuthType"))) {
            // the SMS step: a code goes to the card holder's phone, submitKaptcha settles the order
            order.cardId = cardId;
            order.smsCode = String.format("%06d", Math.abs((c.str("token") + serial.incrementAndGet()).hashCode()) % 1000000);
            JsonObject r = ok();
            r.addProperty("resultStatus", "NEED_KAPTCHA");
            r.addProperty("payAuthType", "KAPTCHA_AUTH");
            return r;
        }
        java.util.function.Supplier<JsonObject> settled = () -> settle(order, w, cardId);
        return "FACE_SCAN".equals(c.str("payAuthType")) ? faced(order, settled) : checkPassword(w, c.str("payPassWord"), settled);
    }

    /**
     * Moves the money of an order: a recharge from the card to the balance, a withdrawal from the
     * balance to the card, any other business from the balance or the card to the payee.
     */
    private JsonObject settle(Order order, Wallet w, String cardId) {
        boolean balance = cardId == null || cardId.isEmpty() || "BALANCE".equals(cardId);
        if (!balance && !w.cards.containsKey(cardId)) {
            return fail(UNKNOWN_CARD, "银行卡不存在");
        }
        if ("RECHARGE".equals(order.businessType)) {
            if (balance) {
                return fail(UNKNOWN_CARD, "请选择银行卡");
            }
            w.balance += order.amount;
        } else if ("WITHHOLDING".equals(order.businessType) || balance) {
            if (w.balance < order.amount + order.fee) {
                return fail("EJ0000120", "余额不足");
            }
            w.balance -= order.amount + order.fee;
        }
        order.status = "PAID";
        JsonObject r = ok();
        r.addProperty("resultStatus", "SUCCESS");
        r.addProperty("orderStatus", "SUCCESS");
        r.addProperty("errorCount", w.wrongPasswords);
        return r;
    }

    /**
     * A face payment goes on only after a face liveness token was issued for the order.
     */
    private JsonObject faced(Order order, java.util.function.Supplier<JsonObject> then) {
        return order.faceToken != null ? then.get() : fail("EJ0000312", "请先完成人脸识别");
    }

    /**
     * The SMS code sent for the order of this token, if any (the phone of the card holder).
     */
    public String smsCodeOf(String token) {
        Order order = orders.get(token);
        return order == null ? null : order.smsCode;
    }

    /**
     * The status of the order of this token: WAIT_PAY or PAID.
     */
    public String orderStatusOf(String token) {
        Order order = orders.get(token);
        return order == null ? null : order.status;
    }

    private JsonObject checkPassword(Wallet w, String password, java.util.function.Supplier<JsonObject> then) {
        if (w.payPasswordHash == null) {
            return fail("EJ0000301", "未设置支付密码");
        }
        if (password == null || !w.payPasswordHash.equals(hash(password))) {
            w.wrongPasswords++;
            JsonObject r = fail(WRONG_PASSWORD, "密码错误");
            r.addProperty("errorCount", w.wrongPasswords);
            return r;
        }
        w.wrongPasswords = 0;
        JsonObject r = then.get();
        if ("SUCCESS".equals(r.get("status").getAsString())) {
            r.addProperty("safeStatus", "SUCCESS");
        }
        return r;
    }

    private Order order(String token, Call c) {
        Order order = token == null ? null : orders.get(token);
        if (order == null || order.expiresAt < System.currentTimeMillis()
                || !order.merchantId.equals(c.merchantId) || !order.walletId.equals(c.walletId)) {
            return null;
        }
        return order;
    }

    private JsonObject walletInfo(Wallet w) {
        JsonObject o = new JsonObject();
        o.addProperty("nameDesc", w.name == null ? null : "*" + w.name.substring(Math.min(1, w.name.length())));
        o.addProperty("mobileDesc", w.mobile == null || w.mobile.length() < 7 ? w.mobile : w.mobile.substring(0, 3) + "****" + w.mobile.substring(w.mobile.length() - 4));
        o.addProperty("idCardNoDesc", w.idCardNo == null || w.idCardNo.length() < 8 ? w.idCardNo : w.idCardNo.substring(0, 4) + "**********" + w.idCardNo.substring(w.idCardNo.length() - 4));
        return o;
    }

    private JsonObject safety(Wallet w) {
        JsonObject o = new JsonObject();
        o.addProperty("enableFaceScan", true);
        o.addProperty("switchFaceScan", w.faceScan);
        o.addProperty("enableFreePassword", w.paycodeOpen);
        o.addProperty("switchFreePassword", w.freePassword);
        return o;
    }

    /**
     * The cashier of an order: a recharge or withdrawal goes to or from a card only, and a silent
     * account is woken up by face.
     */
    private JsonObject cashier(Wallet w, Order order) {
        JsonObject o = cashier(w, order.amount + order.fee);
        if ("RECHARGE".equals(order.businessType) || "WITHHOLDING".equals(order.businessType)) {
            o.get("paymentModeList").getAsJsonArray().remove(0);
        }
        if ("SILENCE_RESCIND".equals(order.businessType)) {
            o.addProperty("payAuthType", "FACE_SCAN");
        }
        return o;
    }

    private JsonObject cashier(Wallet w, long due) {
        JsonArray modes = new JsonArray();
        JsonObject balance = new JsonObject();
        balance.addProperty("id", "BALANCE");
        balance.addProperty("bankCardType", "BALANCE");
        // the balance in yuan, as the SDK shows it (it formats only the order's amounts, in cents)
        String yuan = java.math.BigDecimal.valueOf(w.balance, 2).toPlainString();
        balance.addProperty("balance", yuan);
        balance.addProperty("balanceValue", yuan);
        balance.addProperty("usable", w.balance >= due);
        balance.addProperty("bankLogoUrl", getBaseUrl() + "/bank/logo/BALANCE.png");
        modes.add(balance);
        for (JsonObject card : w.cards.values()) {
            JsonObject listed = card.deepCopy();
            if (!listed.has("bankLogoUrl")) {
                listed.addProperty("bankLogoUrl", getBaseUrl() + "/bank/logo/" + listed.get("id").getAsString() + ".png");
            }
            modes.add(listed);
        }
        JsonObject o = new JsonObject();
        o.addProperty("locationPerm", w.locationPerm);
        o.addProperty("paymentModel", w.cards.isEmpty() ? "BALANCE" : "BANK_CARD");
        o.addProperty("payAuthType", "PAY_PASSWORD");
        o.add("paymentModeList", modes);
        return o;
    }

    // ---------------------------------------------------------------- envelope and crypto

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        String path = exchange.getRequestURI().getPath();
        String merchantId = exchange.getRequestHeaders().getFirst("merchantId");
        String walletId = exchange.getRequestHeaders().getFirst("walletId");
        String deviceNo = exchange.getRequestHeaders().getFirst("deviceNo");
        Call call = null;
        try {
            if (path.startsWith("/merchant/cert/downloadPlatformCer/")) {
                String id = path.substring("/merchant/cert/downloadPlatformCer/".length());
                send(exchange, 200, "text/plain", Base64.getEncoder().encodeToString(merchant(id).cert.getEncoded()));
                return;
            }
            if (path.startsWith("/bank/logo/")) {
                // a bank's logo or card background, or the logo of a payment mode: one colour per path
                java.awt.image.BufferedImage logo = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = logo.createGraphics();
                g.setColor(new java.awt.Color(path.hashCode() | 0x404040));
                g.fillRect(0, 0, 64, 64);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                javax.imageio.ImageIO.write(logo, "png", png);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.size());
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(png.toByteArray());
                }
                return;
            }
            if (path.startsWith("/bank/redirect/")) {
                String id = path.substring("/bank/redirect/".length());
                Wallet w = redirects.remove(id);
                JsonObject card = w == null ? null : w.pendingCards.remove(id);
                if (card == null) {
                    send(exchange, 404, "text/html", "<html><body>no such bind</body></html>");
                    return;
                }
                String callback = card.remove("callbackUrl").getAsString() + "?bindCardId=" + id;
                w.cards.put(id, card);
                exchange.getResponseHeaders().set("Location", callback);
                send(exchange, 302, "text/html", "<html><body><a href=\"" + callback + "\">" + callback + "</a></body></html>");
                return;
            }
            Function<Call, JsonObject> route = routes.get(path);
            if (route == null) {
                send(exchange, 404, "application/json", fail("404", "no such endpoint: " + path).toString());
                return;
            }
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            if (path.startsWith("/merchant/")) {
                merchantId = body.has("merchantId") ? body.get("merchantId").getAsString() : merchantId;
                walletId = body.has("walletId") ? body.get("walletId").getAsString() : walletId;
            }
            call = new Call(path, merchantId, walletId, deviceNo, body);
            reply = open(call);
            if (reply == null && call.device == null && !UNSIGNED.matcher(path).matches()) {
                reply = fail(CERT_INVALID, "证书失效");
            }
            if (reply == null) {
                reply = route.apply(call);
            }
        } catch (Exception e) {
            reply = fail(BAD_REQUEST, e.toString());
        }
        if (call != null && call.device != null && "SUCCESS".equals(reply.get("status").getAsString())) {
            reply = seal(call, reply);
        }
        send(exchange, 200, "application/json; charset=utf-8", reply.toString());
    }

    /**
     * Opens an encrypted body in place. Null when the call may go on; else the failure to answer.
     * A signed body must come from a device certificate this wallet holds.
     */
    private JsonObject open(Call c) throws Exception {
        if (!c.body.has("encryptKey") || !c.body.has("data")) {
            return null;
        }
        Merchant m = c.merchant();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, m.keys.getPrivate());
        String key = new String(rsa.doFinal(Base64.getDecoder().decode(c.str("encryptKey"))), StandardCharsets.UTF_8);
        String data = c.str("data");
        if (c.body.has("sign")) {
            X509Certificate device = c.wallet().devices.get(String.valueOf(c.deviceNo));
            if (device == null || !verify(device.getPublicKey(), data, c.str("sign"))) {
                return fail(CERT_INVALID, "证书失效");
            }
            c.device = device;
        }
        String plain = EhkJNI.aes256Decrypt(key, data);
        if (plain == null) {
            return fail("RSE010001", "请求体数据解密失败");
        }
        JsonObject opened = JsonParser.parseString(plain).getAsJsonObject();
        c.body.entrySet().clear();
        for (Map.Entry<String, JsonElement> e : opened.entrySet()) {
            c.body.add(e.getKey(), e.getValue());
        }
        c.encrypted = true;
        return null;
    }

    /**
     * Encrypts an answer for the device that signed the request, signed with the platform key.
     */
    private JsonObject seal(Call c, JsonObject reply) {
        try {
            String key = EhkJNI.aes256GenerateKey();
            String data = EhkJNI.aes256Encrypt(key, reply.toString());
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, c.device.getPublicKey());
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(c.merchant().keys.getPrivate());
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            JsonObject sealed = new JsonObject();
            sealed.addProperty("status", "SUCCESS");
            sealed.addProperty("code", OK);
            sealed.addProperty("data", data);
            sealed.addProperty("encryptKey", Base64.getEncoder().encodeToString(rsa.doFinal(key.getBytes(StandardCharsets.UTF_8))));
            sealed.addProperty("sign", Base64.getEncoder().encodeToString(signature.sign()));
            return sealed;
        } catch (Exception e) {
            return fail(BAD_REQUEST, e.toString());
        }
    }

    private static boolean verify(PublicKey key, String data, String sign) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(key);
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return signature.verify(Base64.getDecoder().decode(sign));
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "SUCCESS");
        o.addProperty("code", OK);
        return o;
    }

    private static JsonObject fail(String code, String cause) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "FAIL");
        o.addProperty("code", code);
        o.addProperty("cause", cause);
        o.addProperty("errorMessage", cause);
        return o;
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static KeyPair rsa() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private X509Certificate certificate(X500Name subject, PublicKey key, X500Name issuer, PrivateKey issuerKey) throws Exception {
        long now = System.currentTimeMillis();
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(issuer,
                BigInteger.valueOf(serial.incrementAndGet()), new Date(now - 60_000), new Date(now + 365L * 24 * 3600 * 1000),
                subject, key).build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
    }

    static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(password).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    /**
     * The bank of a card number (or of its first digits), with the card type; null when unknown.
     */
    private static JsonObject bankOf(String cardNo) {
        for (String[] b : BANKS) {
            if (cardNo.matches("\\d{6,19}") && cardNo.startsWith(b[0])) {
                JsonObject bank = cardType(cardNo.startsWith("4") || cardNo.startsWith("5") ? "CREDIT_CARD" : "DEBIT_CARD");
                bank.addProperty("bankCode", b[1]);
                bank.addProperty("bankName", b[2]);
                return bank;
            }
        }
        return null;
    }

    /**
     * A new card of the number: its bank from the number (else the bank the call names), its
     * type, logos and no balance.
     */
    private JsonObject card(Call c, String cardNo) {
        JsonObject card = new JsonObject();
        card.addProperty("id", "C" + serial.incrementAndGet());
        JsonObject bank = bankOf(cardNo);
        card.addProperty("bankCode", bank != null ? bank.get("bankCode").getAsString() : c.str("bankCode"));
        card.addProperty("bankName", bank != null ? bank.get("bankName").getAsString() : c.str("bankName"));
        card.addProperty("bankCardNumberDesc", "**** " + cardNo.substring(cardNo.length() - 4));
        card.addProperty("bankCardType", cardNo.startsWith("4") || cardNo.startsWith("5") ? "CREDIT_CARD" : "DEBIT_CARD");
        card.addProperty("bankCardTypeDesc", cardNo.startsWith("4") || cardNo.startsWith("5") ? "信用卡" : "储蓄卡");
        logos(card);
        card.addProperty("balance", "0");
        card.addProperty("usable", true);
        return card;
    }

    /**
     * The logo and card background of the card's bank, as this server serves them.
     */
    void logos(JsonObject card) {
        String code = card.get("bankCode").isJsonNull() ? "BANK" : card.get("bankCode").getAsString();
        card.addProperty("bankLogoUrl", getBaseUrl() + "/bank/logo/" + code);
        card.addProperty("bankLogoBackgroundUrl", getBaseUrl() + "/bank/logo/" + code + "-background");
    }

    private static JsonObject cardType(String type) {
        JsonObject o = new JsonObject();
        o.addProperty("cardType", type);
        o.addProperty("cardTypeDesc", "CREDIT_CARD".equals(type) ? "信用卡" : "储蓄卡");
        return o;
    }

    private static java.awt.image.BufferedImage image(String base64) {
        try {
            return base64 == null ? null : javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(Base64.getDecoder().decode(base64)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The digits of the bar code (or QR code) in the picture, through zxing; null when there is none.
     */
    private static String barcode(java.awt.image.BufferedImage image) {
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        try {
            String text = new com.google.zxing.MultiFormatReader().decode(new com.google.zxing.BinaryBitmap(
                    new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
            return text.matches("\\d{12,19}") ? text : null;
        } catch (com.google.zxing.NotFoundException e) {
            return null;
        }
    }

    private static String cents(long cents) {
        return String.valueOf(cents);
    }

    private static JsonArray array(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }
}
