/*
 * Parcelable business status with labels. Each constant is parcelled as its ordinal and read back
 * by indexing values(), so reordering or inserting constants changes what existing parcels decode
 * to.
 */
package com.fenretix.sdk.wepay.kernel.biz;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.utils.PLogUtil;

public enum StatusBizProxy implements android.os.Parcelable {

    FAIL("发起失败/失败"),
    SEND("发起成功"),
    PROCESS("处理中"),
    SUCCESS("成功"),
    CANCEL("取消"),
    NEED_KAPTCHA("需要短验");

    public static final Creator<StatusBizProxy> CREATOR = new Creator<StatusBizProxy>() {
        @Override
        public StatusBizProxy createFromParcel(Parcel in) {
            // An ordinal outside values() throws an ArrayIndexOutOfBoundsException rather than
            // falling back.
            return StatusBizProxy.values()[in.readInt()];
        }

        @Override
        public StatusBizProxy[] newArray(int size) {
            return new StatusBizProxy[size];
        }
    };
    private final String label;

    StatusBizProxy(String label) {
        this.label = label;
    }

    /**
     * Null or an unknown name such as "DONE" logs a warning and yields FAIL instead of throwing.
     */
    public static StatusBizProxy toEnum(String status) {
        try {
            return StatusBizProxy.valueOf(status);
        } catch (Throwable ex) {
            PLogUtil.w(String.format("Cannot be convert '%s' to %s enum", status, StatusBizProxy.class.getSimpleName()));
        }

        return FAIL;
    }

    public String getLabel() {
        return label;
    }

    public Status toStatus() {
        try {
            // Maps by constant name; any name Status lacks becomes Status.FAIL.
            return Status.valueOf(name());
        } catch (Throwable ex) {
            PLogUtil.w(String.format("Cannot be convert '%s' to %s enum", name(), Status.class.getSimpleName()));
        }
        return Status.FAIL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the ordinal; the label is not stored because the constant restores it.
        dest.writeInt(ordinal());
    }
}
