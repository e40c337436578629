package com.fenretix.pictureselector;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * How the picture is chosen: CAMERA and PHOTO (album) go straight there, DEFAULT lets the user
 * pick in a dialog.
 */
public enum PictureSelectType implements Parcelable {
    DEFAULT,
    CAMERA,
    PHOTO;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<PictureSelectType> CREATOR = new Parcelable.Creator<PictureSelectType>() {
        @Override
        public PictureSelectType createFromParcel(Parcel source) {
            return PictureSelectType.values()[source.readInt()];
        }

        @Override
        public PictureSelectType[] newArray(int size) {
            return new PictureSelectType[size];
        }
    };
}
