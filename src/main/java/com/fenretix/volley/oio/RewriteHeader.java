package com.fenretix.volley.oio;

import java.util.Map;

/**
 * Supplies the headers of each request, asked anew for every request.
 */
public interface RewriteHeader {

    Map<String, String> get();
}
