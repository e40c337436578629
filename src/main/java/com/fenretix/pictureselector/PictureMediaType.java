/*
 * Describes the two kinds of media the selector handles, each with its own settings. IMAGE has
 * crop settings and VIDEO has a duration limit and a quality. Each kind turns its settings into
 * platform requests: a capture intent, a pick intent, MediaStore insert values and a file suffix.
 * Each enum value is a single shared instance, so the chained setters change it for every holder,
 * and unmarshalling from a Parcel overwrites its fields too. A media type set up before launch is
 * therefore seen with those values wherever it is read afterwards.
 */
package com.fenretix.pictureselector;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.util.Locale;

public enum PictureMediaType implements Parcelable {
    /**
     * IMAGE starts with cropping on and all sizes and ratios at 0. VIDEO starts with a 60 second
     * limit and quality 1.
     */
    IMAGE(true, 0, 0, 0, 0),
    VIDEO(60, 1);

    /**
     * These fields are mutable, so they are not constant per value; each setter returns this so
     * calls can be chained.
     */
    private boolean cropEnabled;
    private int cropWidth;
    private int cropHeight;
    private int ratioWidth;
    private int ratioHeight;
    private int durationLimit;
    private int quality;

    PictureMediaType(boolean cropEnabled, int cropWidth, int cropHeight, int ratioWidth, int ratioHeight) {
        this.cropEnabled = cropEnabled;
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;
        this.durationLimit = 0;
        this.quality = 0;
    }

    /**
     * The quality is limited to 0 or 1, the two values passed to EXTRA_VIDEO_QUALITY.
     */
    PictureMediaType(int durationLimit, @IntRange(from = 0, to = 1) int quality) {
        this.cropEnabled = false;
        this.cropWidth = 0;
        this.cropHeight = 0;
        this.ratioWidth = 0;
        this.ratioHeight = 0;
        this.durationLimit = durationLimit;
        this.quality = quality;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public int getDurationLimit() {
        return durationLimit;
    }

    public int getQuality() {
        return quality;
    }

    public int getRatioHeight() {
        return ratioHeight;
    }

    public int getRatioWidth() {
        return ratioWidth;
    }

    public boolean isCropEnabled() {
        return cropEnabled;
    }

    /**
     * 是否启用裁剪
     */
    public PictureMediaType setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
        return this;
    }

    /**
     * 裁剪高度
     */
    public PictureMediaType setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
        return this;
    }

    /**
     * 裁剪宽度
     */
    public PictureMediaType setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
        return this;
    }

    /**
     * 录像长度限制，以秒为单位
     */
    public PictureMediaType setDurationLimit(int durationLimit) {
        this.durationLimit = durationLimit;
        return this;
    }

    /**
     * 录像质量，0:低质量 1:高质量
     */
    public PictureMediaType setQuality(@IntRange(from = 0, to = 1) int quality) {
        this.quality = quality;
        return this;
    }

    /**
     * 裁剪框比例高
     */
    public PictureMediaType setRatioHeight(int ratioHeight) {
        this.ratioHeight = ratioHeight;
        return this;
    }

    /**
     * 裁剪框比例宽
     */
    public PictureMediaType setRatioWidth(int ratioWidth) {
        this.ratioWidth = ratioWidth;
        return this;
    }

    /**
     * 转换为ContentValues
     */
    public ContentValues toContentValues(String displayName) {
        // The capacity of 2 matches the two columns put below. Any value other than IMAGE is
        // treated as video.
        ContentValues values = new ContentValues(2);
        if (this == IMAGE) {
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        } else {
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        }

        return values;
    }

    public Intent toIntentActionCapture(Uri uri) {
        if (this == IMAGE) {
            String.format(Locale.CHINA, "%s.toIntentActionCapture >>> cropEnabled: %b, cropWidth: %d, ratioWidth: %d, ratioHeight: %d", this, cropEnabled, cropWidth, ratioWidth, ratioHeight);
            // EXTRA_OUTPUT asks the capture app to write the photo to the given uri, and no crop
            // settings go into the intent.
            return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            String.format(Locale.CHINA, "%s.toIntentActionCapture >>> quality: %d, durationLimit: %d", this, quality, durationLimit);
            // The quality and the duration limit go to the camera app as extras. The limit is in
            // seconds, so 60 asks for at most one minute.
            return new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                    .putExtra(MediaStore.EXTRA_VIDEO_QUALITY, quality)
                    .putExtra(MediaStore.EXTRA_DURATION_LIMIT, durationLimit)
                    .putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
    }

    public Intent toIntentActionPick() {
        // ACTION_PICK on the external media collection lets the user choose one existing image or
        // video from the gallery.
        Intent intent = new Intent(Intent.ACTION_PICK);
        if (this == IMAGE) {
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        } else {
            intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        }
        return intent;
    }

    /**
     * 获取文件名后缀
     */
    public String toSuffixName() {
        String suffixName;
        if (this == IMAGE) {
            suffixName = ".jpg";
        } else {
            suffixName = ".mp4";
        }
        return suffixName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The ordinal goes first so createFromParcel can find the constant before it reads the
        // seven settings in this same order.
        dest.writeInt(this.ordinal());
        dest.writeByte((byte) (cropEnabled ? 1 : 0));
        dest.writeInt(cropWidth);
        dest.writeInt(cropHeight);
        dest.writeInt(ratioWidth);
        dest.writeInt(ratioHeight);
        dest.writeInt(durationLimit);
        dest.writeInt(quality);
    }

    public static final Parcelable.Creator<PictureMediaType> CREATOR = new Parcelable.Creator<PictureMediaType>() {
        @Override
        public PictureMediaType createFromParcel(Parcel source) {
            // values()[ordinal] returns the shared constant and the setters overwrite its fields.
            // For example, a stored ordinal of 0 selects IMAGE and replaces IMAGE's settings
            // everywhere in the process.
            return PictureMediaType.values()[source.readInt()]
                    .setCropEnabled(source.readByte() != 0)
                    .setCropWidth(source.readInt())
                    .setCropHeight(source.readInt())
                    .setRatioWidth(source.readInt())
                    .setRatioHeight(source.readInt())
                    .setDurationLimit(source.readInt())
                    .setQuality(source.readInt())
                    ;
        }

        @Override
        public PictureMediaType[] newArray(int size) {
            return new PictureMediaType[size];
        }
    };
}
