package com.fenretix.pictureselector;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

/**
 * Starts {@link PictureSelectActivity} for a result; the picked picture comes back to the caller's
 * onActivityResult under the request code, as a {@link PictureBean} in the "picture_result" extra.
 */
public final class PictureSelector {

    private final Activity mActivity;
    private final int mRequestCode;

    private PictureSelector(Activity activity, int requestCode) {
        this.mActivity = activity;
        this.mRequestCode = requestCode;
    }

    public static PictureSelector create(@NonNull Activity activity, int requestCode) {
        return new PictureSelector(activity, requestCode);
    }

    /**
     * Selects an image, cropped freely when cropEnabled.
     */
    public void selectPicture(PictureSelectType selectType, boolean cropEnabled) {
        selectPicture(selectType, cropEnabled, 0, 0, 0, 0);
    }

    /**
     * Selects an image, cropped to cropWidth x cropHeight in the ratio ratioWidth : ratioHeight
     * when cropEnabled (0 leaves a value free).
     */
    public void selectPicture(PictureSelectType selectType, boolean cropEnabled,
                              int cropWidth, int cropHeight, int ratioWidth, int ratioHeight) {
        PictureMediaType mediaType = PictureMediaType.IMAGE
                .setCropEnabled(cropEnabled)
                .setCropWidth(cropWidth)
                .setCropHeight(cropHeight)
                .setRatioWidth(ratioWidth)
                .setRatioHeight(ratioHeight);
        mActivity.startActivityForResult(new Intent(mActivity, PictureSelectActivity.class)
                .putExtra(PictureSelectActivity.SELECT_TYPE, (android.os.Parcelable) selectType)
                .putExtra(PictureSelectActivity.MEDIA_TYPE, (android.os.Parcelable) mediaType), mRequestCode);
    }
}
