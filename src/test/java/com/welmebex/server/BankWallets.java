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
