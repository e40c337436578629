package com.fenretix.volley.oio;

import com.google.gson.JsonElement;

/**
 * Turns the request object's JSON into the text that is sent.
 */
public interface RewriteRequestBody {

    String onRequestJsonElement(ProtectedRequest request, JsonElement data);
}
