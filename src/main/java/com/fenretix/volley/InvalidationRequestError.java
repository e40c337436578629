package com.fenretix.volley;

import com.android.volley.VolleyError;

/**
 * The request was cancelled before an answer arrived, so it will never get one.
 */
public class InvalidationRequestError extends VolleyError {

    public InvalidationRequestError() {
    }

    public InvalidationRequestError(String message) {
        super(message);
    }
}
