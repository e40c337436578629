package com.fenretix.volley.oio;

import com.google.gson.JsonElement;

/**
 * Turns the received JSON into the JSON the entity is read from.
 */
public interface RewriteResponseBody {

    JsonElement onResponseJson(ProtectedRequest request, JsonElement data) throws Exception;
}
