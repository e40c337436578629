package com.fenretix.sdk.wepay.network;

import android.content.Context;
import android.net.ConnectivityManager;

import com.fenretix.volley.oio.OIO;

/**
 * The SDK's network: the OIO of the current environment and what requests need around it.
 */
public interface WbxNetwork {

    static WbxNetwork getInstance() {
        return WbxNetworkImpl.getInstance();
    }

    String getBaseUrl();

    ConnectivityManager getConnectivityManager();

    Context getContext();

    OIO getOIO();

    boolean isPro();
}
