/*
 * Base for response entities: holds the server's status, code and error texts, and toBean turns
 * them into a ResultBean through the enum lookups of NetworkApiStatus and ErrorCode. Subclasses
 * call super.toBean() to reuse this base result.
 */
package com.fenretix.sdk.wepay.domain.entity;

import android.text.TextUtils;

import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.domain.bean.ResultBean;
import com.fenretix.sdk.wepay.platform.exception.ErrorCode;

import java.io.Serializable;

public class ResultEntity<T extends ResultBean<?>> implements Serializable {
    private final String status;
    private final String code;
    private final String cause;
    private final String errorMessage;
    private final String error;

    /**
     * Delegates with null errorMessage and error, so getCause can only return cause or an empty
     * string.
     */
    public ResultEntity(String status, String code, String cause) {
        this(status, code, cause, null, null);
    }

    public ResultEntity(String status, String code, String cause, String errorMessage, String error) {
        this.status = status;
        this.code = code;
        this.cause = cause;
        this.errorMessage = errorMessage;
        this.error = error;
    }

    /**
     * Picks the first non-empty of cause, errorMessage and error, so an empty cause with
     * errorMessage "timeout" gives "timeout"; when all three are empty or null the result is an
     * empty string.
     */
    public String getCause() {
        if (!TextUtils.isEmpty(cause)) {
            return cause;
        }
        if (!TextUtils.isEmpty(errorMessage)) {
            return errorMessage;
        }
        if (!TextUtils.isEmpty(error)) {
            return error;
        }

        return "";
    }

    public String getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getStatus() {
        return status;
    }

    public T toBean() {
        // Builds a plain ResultBean and casts it to T unchecked; subclasses such as
        // PaycodeGenerateResultEntity override this and pass the result into their own bean.
        return (T) new ResultBean<>(NetworkApiStatus.toEnum(status), ErrorCode.toEnum(code), getCause());
    }
}
