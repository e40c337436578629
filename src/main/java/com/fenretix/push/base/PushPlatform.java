/*
 * Lists the push vendors a channel can belong to, with NONE for no channel, and lets a value
 * travel in a Parcel as its ordinal.
 */
package com.fenretix.push.base;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * The enum Push platform.
 */
public enum PushPlatform implements Parcelable, Serializable {

    /**
     * 未知 or 无
     */
    NONE,

    /**
     * 华为
     */
    HUAWEI,

    /**
     * 荣耀
     */
    HONOR,

    /**
     * Oppo
     */
    OPPO,

    /**
     * Vivo
     */
    VIVO,

    /**
     * 小米
     */
    XIAOMI,

    /**
     * 魅族
     */
    MEIZU
    ;

    /**
     * The constant CREATOR.
     */
    public static final Creator<PushPlatform> CREATOR = new Creator<PushPlatform>() {
        @Override
        public PushPlatform createFromParcel(Parcel source) {
            // Reads back the ordinal written by writeToParcel, e.g. HONOR writes 2 and values()[2]
            // returns HONOR; reordering or inserting constants changes this mapping, and an
            // out-of-range int throws ArrayIndexOutOfBoundsException.
            return PushPlatform.values()[source.readInt()];
        }

        @Override
        public PushPlatform[] newArray(int size) {
            return new PushPlatform[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
