package com.fenretix.volley.oio;

public interface Disposable {

    void dispose();

    boolean isDispose();
}
