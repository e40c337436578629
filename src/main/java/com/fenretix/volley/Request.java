package com.fenretix.volley;

import androidx.annotation.GuardedBy;
import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Volley's Request with a settable error listener: the listener can be given after construction,
 * once the request knows who waits for it.
 */
public abstract class Request<T> extends com.android.volley.Request<T> {
    private final Object mErrorLock = new Object();
    @GuardedBy("mErrorLock")
    @Nullable
    private Response.ErrorListener mErrorListener;

    public Request(int method, String url, @Nullable Response.ErrorListener listener) {
        super(method, url, listener);
        mErrorListener = listener;
    }

    public void setErrorListener(@Nullable Response.ErrorListener listener) {
        synchronized (mErrorLock) {
            mErrorListener = listener;
        }
    }

    @Nullable
    @Override
    public Response.ErrorListener getErrorListener() {
        synchronized (mErrorLock) {
            return mErrorListener;
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        synchronized (mErrorLock) {
            mErrorListener = null;
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        Response.ErrorListener listener = getErrorListener();
        if (listener != null) {
            listener.onErrorResponse(error);
        }
    }
}
