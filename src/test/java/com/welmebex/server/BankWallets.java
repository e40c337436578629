package com.welmebex.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A wallet's bank cards and ID card on the server stand-in, for the bank card and ID card screen
 * tests.
 */
public final class BankWallets {
    private BankWallets() {
    }

    /** The bank names of the wallet's bound cards, in bind order. */
    public static List<String> boundCards(WalletServer server, String merchantId, String walletId) {
        List<String> banks = new ArrayList<>();
        for (JsonObject card : server.merchant(merchantId).wallets.get(walletId).cards.values()) {
            banks.add(card.get("bankName").getAsString());
        }
        return banks;
    }

    /** An ICBC debit card bound to the wallet earlier, with the bank's logos as the server serves them. */
    public static void bindCard(WalletServer server, String merchantId, String walletId, String id, String last4) {
        JsonObject card = new JsonObject();
        card.addProperty("id", id);
        card.addProperty("bankCode", "ICBC");
        card.addProperty("bankName", "工商银行");
        card.addProperty("bankCardNumberDesc", "**** " + last4);
        card.addProperty("bankCardType", "DEBIT_CARD");
        card.addProperty("bankCardTypeDesc", "储蓄卡");
        card.addProperty("balance", "0");
        card.addProperty("usable", true);
        server.logos(card);
        server.merchant(merchantId).wallets.get(walletId).cards.put(id, card);
    }

    /** The holder's ID card as printed on its national emblem side. */
    public static void idCard(WalletServer server, String merchantId, String walletId, String issue, String period) {
        WalletServer.Wallet wallet = server.merchant(merchantId).wallets.get(walletId);
        wallet.idCardIssue = issue;
        wallet.idCardPeriod = period;
    }

    /** Whether the wallet's ID card photos are uploaded, as the real-name info tells it. */
    public static String idCardPicStatus(WalletServer server, String merchantId, String walletId) {
        return server.merchant(merchantId).wallets.get(walletId).idCardPicStatus;
    }
}
