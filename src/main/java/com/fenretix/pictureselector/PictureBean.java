/*
 * Carries one picked media item, made of its PictureMediaType, a Uri and a file path, and sends it
 * between activities as a Parcelable. The fields are final and set once, either by the public
 * constructor or by reading a Parcel.
 */
package com.fenretix.pictureselector;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class PictureBean implements Parcelable {
    private final PictureMediaType type;
    private final Uri uri;
    private final String path;

    public PictureBean(PictureMediaType type, Uri uri, String path) {
        this.type = type;
        this.uri = uri;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public PictureMediaType getType() {
        return type;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * 是否已裁剪
     */
    public boolean isCut() {
        // Reads the crop flag of the shared enum constant when called, so a later setCropEnabled
        // on that type changes this answer.
        return type.isCropEnabled();
    }

    @Override
    public String toString() {
        return "PictureBean{" +
                "type=" + type +
                ", uri=" + uri +
                ", path='" + path + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The order type, uri, path must match the reads in the Parcel constructor, or the fields
        // get each other's data.
        dest.writeParcelable(type, flags);
        dest.writeParcelable(uri, flags);
        dest.writeString(path);
    }

    public PictureBean(Parcel in) {
        this.type = in.readParcelable(PictureMediaType.class.getClassLoader());
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.path = in.readString();
    }

    public static final Parcelable.Creator<PictureBean> CREATOR = new Parcelable.Creator<PictureBean>() {
        @Override
        public PictureBean createFromParcel(Parcel source) {
            return new PictureBean(source);
        }

        @Override
        public PictureBean[] newArray(int size) {
            return new PictureBean[size];
        }
    };

}
