package com.fenretix.location;

public final class R {
    private R() {
        // cannot init
    }
}
