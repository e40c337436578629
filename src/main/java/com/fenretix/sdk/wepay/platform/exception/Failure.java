/*
 * Models failures as values that carry a Status, a cause message and a FailureAction. Each nested
 * subclass sets the status to Status.FAIL and adds what its source needs: a VolleyError, a server
 * code, a Throwable, or an error code taken from a WbxResultException. The base constructors chain
 * to the three-argument one, so leaving out the cause gives an empty string and leaving out the
 * action gives FailureAction.NULL_ACTION. Subclasses with fixed text, such as the NotFound and
 * key-file errors, carry only a preset cause.
 */
package com.fenretix.sdk.wepay.platform.exception;

import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.network.WbxResultException;
import com.fenretix.utils.extentions.StringX;
import com.android.volley.VolleyError;

/**
 * Base Class for handling errors/failures/exceptions.
 */
public abstract class Failure {
    private final Status mStatus;
    private final String mCause;
    private final FailureAction mAction;

    public Failure(Status status) {
        this(status, "");
    }

    public Failure(Status status, String cause) {
        this(status, cause, FailureAction.NULL_ACTION);
    }

    public Failure(Status status, String cause, FailureAction action) {
        this.mStatus = status;
        this.mCause = cause;
        this.mAction = action;
    }

    public FailureAction getAction() {
        return mAction;
    }

    public String getCause() {
        return mCause;
    }

    public Status getStatus() {
        return mStatus;
    }

    public static class ServerError2 extends Failure {
        private final VolleyError mVolleyError;

        public ServerError2(VolleyError volleyError, String cause) {
            super(Status.FAIL, cause);
            this.mVolleyError = volleyError;
        }

        public VolleyError getVolleyError() {
            return mVolleyError;
        }
    }


    public static class ServerError extends Failure {

        private final String mCode;

        public ServerError(String code, String cause) {
            super(Status.FAIL, cause);
            this.mCode = code;
        }

        public String getCode() {
            return mCode;
        }
    }


    /**
     * A single shared failure with an empty cause; the JVM initialises the nested Helper class
     * only once, the first time getInstance touches it, so INSTANCE is created lazily and only
     * once.
     */
    public static class NullFailure extends Failure {

        private NullFailure() {
            super(Status.FAIL);
        }

        public static final class Helper {
            private static final NullFailure INSTANCE = new NullFailure();

            private Helper() {
            }
        }

        public static NullFailure getInstance() {
            return Helper.INSTANCE;
        }
    }


    public static class NotFoundBusinessIDError extends Failure {
        public NotFoundBusinessIDError() {
            super(Status.FAIL, "未找到相关业务");
        }
    }

    public static class NotFoundMerchantIdError extends Failure {
        public NotFoundMerchantIdError() {
            super(Status.FAIL, "未找到商户ID");
        }
    }

    public static class NotFoundWalletIdError extends Failure {
        public NotFoundWalletIdError() {
            super(Status.FAIL, "未找到钱包ID");
        }
    }


    public static class NotFoundPrivateKeyError extends Failure {
        public NotFoundPrivateKeyError() {
            super(Status.FAIL, "未找到钱包密钥");
        }
    }

    public static class CreatePrivateKeyFileError extends Failure {
        public CreatePrivateKeyFileError() {
            super(Status.FAIL, "生成密钥文件失败");
        }
    }

    public static class SavePrivateKeyPathError extends Failure {
        public SavePrivateKeyPathError() {
            super(Status.FAIL, "存储密钥失败");
        }
    }

    public static class FetchPrivateKeyError extends Failure {
        public FetchPrivateKeyError() {
            super(Status.FAIL, "获取密钥失败");
        }
    }


    public static class NetworkFailure extends Failure {
        private Throwable throwable;

        /**
         * This constructor leaves throwable null; only the other two constructors set it, and they
         * always use NULL_ACTION.
         */
        public NetworkFailure(String msg, FailureAction action) {
            super(Status.FAIL, msg, action);
        }

        public Throwable getThrowable() {
            return throwable;
        }

        public NetworkFailure(String msg, Throwable throwable) {
            super(Status.FAIL, msg, FailureAction.NULL_ACTION);
            this.throwable = throwable;
        }

        public NetworkFailure(Throwable throwable) {
            super(Status.FAIL, "", FailureAction.NULL_ACTION);
            this.throwable = throwable;
        }
    }

    public static class NetworkConnectionError extends Failure {
        private final Throwable throwable;

        public NetworkConnectionError(String cause, Throwable throwable) {
            super(Status.FAIL, cause);
            this.throwable = throwable;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        /**
         * Uses a fixed preset text as the cause instead of taking one from the caller.
         */
        public NetworkConnectionError(Throwable throwable) {
            super(Status.FAIL, "网络未连接，请连接网络后重试");
            this.throwable = throwable;
        }
    }

    public static class WbxResultError extends Failure {

        private final String errorCode;

        /**
         * The raw error code is kept as a string and is mapped to an ErrorCode only when
         * getErrorEnum is called.
         */
        public WbxResultError(WbxResultException exception) {
            super(Status.FAIL, StringX.orEmpty(exception.getMessage()));
            this.errorCode = exception.getErrorCode();
        }

        public String getErrorCode() {
            return errorCode;
        }

        /**
         * Each call runs ErrorCode.toEnum again, so an empty code gives NONE and an unknown code
         * gives the shared ERROR constant with its code overwritten by this one.
         */
        public ErrorCode getErrorEnum() {
            return ErrorCode.toEnum(errorCode);
        }
    }

    public static class UnknownError extends Failure {
        public UnknownError(String msg) {
            super(Status.FAIL, msg);
        }
    }

}
