/*
 * Shared log tags and length constants, a Level annotation for priority values, and a logger
 * contract: append collects lines, print emits them, and per-level methods default to no-ops.
 */
package com.fenretix.volley.oio;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface OLog {
    String VOLLEY = "EHK-VOLLEY";
    String VOLLEY_CALL = "EHK-VOLLEY-CALL";
    String VOLLEY_ERROR = "EHK-VOLLEY-ERROR";
    String VOLLEY_DNS = "EHK-VOLLEY-DNS";

    int MAX_LENGTH = 500;
    String OMIT = "......PRINT-OMIT......";

    /**
     * The values match android.util.Log priorities, VERBOSE 2 through ERROR 6.
     */
    @Target(ElementType.PARAMETER)
    @interface Level {
        int VERBOSE = 2;
        int DEBUG = 3;
        int INFO = 4;
        int WARN = 5;
        int ERROR = 6;
    }

    default void d(String msg, Throwable throwable) {
    }

    default void e(String msg, Throwable throwable) {
    }

    default void i(String msg, Throwable throwable) {
    }

    OLog append(String msg);

    void print();

    default void v(String msg, Throwable throwable) {
    }

    default void w(String msg, Throwable throwable) {
    }
}
