package com.fenretix.volley.oio;

import com.android.volley.Response;

/**
 * One request of a service method, built from its arguments.
 */
public interface Call<T> {

    /**
     * Sends the request and blocks until its answer (or error) arrives.
     */
    Response<T> execute() throws Exception;

    ProtectedRequest request();
}
