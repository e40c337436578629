package com.fenretix.volley.oio;

import android.net.Uri;

import java.util.Map;

/**
 * The read-only view of a request that checkers and rewriters get.
 */
public interface ProtectedRequest {

    Uri uri();

    String method();

    Map<String, String> headers();

    boolean isHttps();
}
