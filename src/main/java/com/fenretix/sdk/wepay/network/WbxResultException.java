package com.fenretix.sdk.wepay.network;

import android.text.TextUtils;

import java.util.Collections;
import java.util.Map;

/**
 * The server refused a request: its error code and the message fields of its answer.
 */
public class WbxResultException extends Exception {
    private final String errorCode;
    private final Map<String, String> body;

    public WbxResultException(String errorCode, Map<String, String> body) {
        super(errorCode);
        this.errorCode = errorCode;
        this.body = body != null ? body : Collections.emptyMap();
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * The first of cause, errorMessage, error and message that the answer holds, else the code.
     */
    @Override
    public String getMessage() {
        for (String key : new String[]{"cause", "errorMessage", "error", "message"}) {
            if (!TextUtils.isEmpty(body.get(key))) {
                return body.get(key);
            }
        }
        return errorCode;
    }
}
