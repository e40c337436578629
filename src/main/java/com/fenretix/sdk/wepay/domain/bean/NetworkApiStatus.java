/*
 * Models the status an API response reports. It converts raw status strings into constants and
 * maps each constant onto the StatusBizProxy set used by the biz layer. It also carries itself
 * across Parcel boundaries. toEnum is the entry point for raw strings: empty input yields SUCCESS
 * and an unmatched name yields UNKNOWN. FAIL and FAILED are treated alike by isFail and
 * toStatusProxy. Parcel writing and reading both go through the ordinal, so both sides depend on
 * the same constant order.
 */
package com.fenretix.sdk.wepay.domain.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fenretix.sdk.wepay.kernel.biz.StatusBizProxy;
import com.fenretix.sdk.wepay.utils.PLogUtil;

/**
 * 网络接口响应及返回结果的状态 enum
 */
public enum NetworkApiStatus implements Parcelable {


    INIT("初始化"),

    SUCCESS("成功"),

    PROCESS("进行中"),

    FAIL("失败"),

    FAILED("失败"),

    CANCEL("取消"),

    REDIRECT("重定向"),

    UNKNOWN("");

    // 已完成
    public boolean isCompleted() {
        // True for SUCCESS and PROCESS only; FAIL, FAILED, CANCEL and every other constant return
        // false.
        return this == SUCCESS || this == PROCESS;
    }

    public boolean isFail() {
        return this == FAIL || this == FAILED;
    }

    public boolean isSuccess() {
        return this == SUCCESS;
    }

    public static NetworkApiStatus toEnum(String orderStatus) {
        // TextUtils.isEmpty covers both null and the empty string, so a missing status is read as
        // SUCCESS rather than UNKNOWN.
        if (TextUtils.isEmpty(orderStatus)) {
            return SUCCESS;
        }
        try {
            // valueOf needs the exact, case-sensitive constant name, so "success" falls into the
            // catch, logs a warning and yields UNKNOWN.
            return NetworkApiStatus.valueOf(orderStatus);
        } catch (Throwable e) {
            PLogUtil.w(String.format("Cannot be convert '%s' to %s enum", orderStatus, "NetworkApiStatus"));
            return UNKNOWN;
        }
    }

    NetworkApiStatus(String label) {
    }

    public StatusBizProxy toStatusProxy() {
        StatusBizProxy value;
        switch (this) {
            case PROCESS:
                value = StatusBizProxy.PROCESS;
                break;
            case SUCCESS:
                value = StatusBizProxy.SUCCESS;
                break;
            case FAIL:
            case FAILED:
                value = StatusBizProxy.FAIL;
                break;
            case CANCEL:
                value = StatusBizProxy.CANCEL;
                break;
            // INIT, REDIRECT and UNKNOWN all land here and are reported to the biz layer as FAIL.
            default:
                value = StatusBizProxy.FAIL;
                break;
        }
        return value;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, so the reading side must see the same constant order;
        // adding, removing or reordering constants changes what an ordinal decodes to.
        dest.writeInt(this.ordinal());
    }

    public static final Creator<NetworkApiStatus> CREATOR = new Creator<NetworkApiStatus>() {
        @Override
        public NetworkApiStatus createFromParcel(Parcel in) {
            // Indexes values() with the stored ordinal; an int outside 0..7 throws
            // ArrayIndexOutOfBoundsException.
            return NetworkApiStatus.values()[in.readInt()];
        }

        @Override
        public NetworkApiStatus[] newArray(int size) {
            return new NetworkApiStatus[size];
        }
    };
}
