package com.fenretix.volley.toolbox;

import com.android.volley.VolleyError;

/**
 * The waiting for a result was cancelled, by dispose or by a newer call of the same kind.
 */
public class CancelError extends VolleyError {

    public CancelError() {
    }

    public CancelError(String message) {
        super(message);
    }
}
