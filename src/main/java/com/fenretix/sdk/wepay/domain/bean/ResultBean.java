/*
 * Base type for request results: it holds the status, error code and cause. Subclasses pass an
 * existing ResultBean to its copy constructor to inherit those three values. It supports equality,
 * Parcel transport and the copy contract. Subclasses that are parcelled call super.writeToParcel
 * and super(parcel) first, so the base fields lead the layout. The copy overloads convert or apply
 * property maps through CopyUtils and return null on any exception.
 */
package com.fenretix.sdk.wepay.domain.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fenretix.sdk.wepay.platform.exception.ErrorCode;
import com.fenretix.utils.clone.Copy;
import com.fenretix.utils.clone.CopyField;
import com.fenretix.utils.clone.CopyUniqueConstructor;
import com.fenretix.utils.clone.CopyUtils;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * 网络接口请求结果
 * <p>包装所有网络接口, 提供状态，code, cause 的查询</p>
 */
public class ResultBean<T extends ResultBean<?>> implements Serializable, Parcelable, Copy<T> {

    /**
     * Shared default instance with SUCCESS status, ErrorCode.NONE and an empty cause.
     */
    public static final ResultBean<?> NULLABLE = new ResultBean<>();
    @CopyField(0)
    private final NetworkApiStatus status;

    @CopyField(1)
    private final ErrorCode code;

    @CopyField(2)
    private final String cause;

    public ResultBean() {
        status = NetworkApiStatus.SUCCESS;
        code = ErrorCode.NONE;
        cause = "";
    }

    @CopyUniqueConstructor
    public ResultBean(@CopyField(0) NetworkApiStatus status, @CopyField(1) ErrorCode code, @CopyField(2) String cause) {
        this.status = status;
        this.code = code;
        this.cause = cause;
    }

    public ResultBean(ResultBean<T> other) {
        this(other.status, other.code, other.cause);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T copy() {
        // The object created is a plain ResultBean whatever T is. Subclasses such as
        // PaymentModeListBean override copy() and pass this result to their own constructor to
        // rebuild the full type.
        return (T) new ResultBean<>(status, code, cause);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Any ResultBean subclass passes this check, so two different subclasses with the same
        // status, code and cause compare equal; subclass fields play no part in equality.
        if (!(o instanceof ResultBean)) {
            return false;
        }
        ResultBean<?> that = (ResultBean<?>) o;
        return status == that.status && code == that.code && Objects.equals(cause, that.cause);
    }

    public String getCause() {
        return cause;
    }

    /**
     * Returns the fallback when cause is null or empty. A cause of "" with fallback "Network
     * error" gives "Network error", while a cause made only of spaces is returned as is.
     */
    public String getCauseOr(String nonBlank) {
        return !TextUtils.isEmpty(cause) ? cause : nonBlank;
    }

    public ErrorCode getCode() {
        return code;
    }

    public NetworkApiStatus getStatus() {
        return status;
    }

    @Override
    public int hashCode() {
        return Objects.hash(status, code, cause);
    }


    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The three base fields are written first, and the Parcel constructor below reads them
        // back in the same order.
        dest.writeParcelable(this.status, flags);
        dest.writeParcelable(this.code, flags);
        dest.writeString(this.cause);
    }

    public ResultBean(Parcel in) {
        this.status = in.readParcelable(NetworkApiStatus.class.getClassLoader());
        this.code = in.readParcelable(ErrorCode.class.getClassLoader());
        this.cause = in.readString();
    }

    public static final Creator<ResultBean<?>> CREATOR = new Creator<ResultBean<?>>() {
        @Override
        public ResultBean<?> createFromParcel(Parcel in) {
            return new ResultBean<>(in);
        }

        @Override
        public ResultBean<?>[] newArray(int size) {
            return new ResultBean[size];
        }
    };

    @Override
    public T copy(T source) {
        try {
            return copy(CopyUtils.toProps(source));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public T copy(Map<String, ?> source) {
        try {
            return (T) CopyUtils.copy(this, source);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
