package com.fenretix.volley.oio;

import java.net.HttpURLConnection;

/**
 * Sees each connection after the stack opens it and before the request uses it.
 */
public interface OIOHurlStack {

    void onProxyConnection(HttpURLConnection connection);
}
