package com.fenretix.volley.oio;

import com.google.gson.JsonElement;

/**
 * Checks a response: first the raw text, then the JSON after the response rewriter ran. Throwing
 * fails the request with a ParseError that carries the exception.
 */
public interface ResponseBodyChecker {

    JsonElement beforeResponseJson(ProtectedRequest request, String rawResponse) throws Exception;

    JsonElement bodyConvert(ProtectedRequest request, JsonElement json) throws Exception;
}
