/*
 * Shows a centred vertical stack of a progress bar, an image and a text label, and switches it
 * between a loading, success and failed look. The constructor reads labels, images, sizes and text
 * style from XML attributes. It builds the child views in code and can apply a starting status.
 * Status changes go through statusDelegate, whose listener sets the label and image for the new
 * status and chooses whether the progress bar or the image is shown. setStatus and setTextLabel
 * both feed that listener, and the image and label fields it reads can be replaced through the
 * setters.
 */
package com.fenretix.sdk.wepay.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import com.fenretix.sdk.wepay.R;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.property.Delegates;

public class ContentLoadingProgressView extends RelativeLayout {

    /**
     * Values are also picked by ordinal from the initStatus attribute, so 0 is LOADING, 1 SUCCESS
     * and 2 FAILED; reordering them changes what existing XML values mean.
     */
    public enum Status {
        LOADING,
        SUCCESS,
        FAILED
    }

    private ContentLoadingProgressBar progressBar;
    private AppCompatImageView imageView;
    private AppCompatTextView textView;
    /**
     * The drawables and labels below are read by the status listener when a status is applied, so
     * a new value shows on the next status change unless its setter also updates the view.
     */
    private Drawable successDrawable;
    private Drawable failedDrawable;
    private CharSequence loadingLabel;
    private CharSequence successLabel;
    private CharSequence failedLabel;
    /**
     * Holds the current status and starts at null. Its listener gets the old and new value but
     * rebuilds the views from the new one only, so the child views must exist before the first set
     * call.
     */
    private final Delegates<Status> statusDelegate;

    public ContentLoadingProgressView(Context context) {
        this(context, null);
    }

    public ContentLoadingProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentLoadingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 状态代理属性
        statusDelegate = new Delegates<>(null, ((oldValue, newValue) -> {
            switch (newValue) {
                case LOADING:
                    textView.setText(loadingLabel);
                    // A transparent drawable replaces the last success or failed picture, so that
                    // picture does not linger in the hidden image view.
                    imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                    ViewX.visible(progressBar);
                    ViewX.gone(imageView);
                    break;
                case SUCCESS:
                    textView.setText(successLabel);
                    imageView.setImageDrawable(successDrawable);
                    ViewX.gone(progressBar);
                    ViewX.visible(imageView);
                    break;
                case FAILED:
                    textView.setText(failedLabel);
                    imageView.setImageDrawable(failedDrawable);
                    ViewX.gone(progressBar);
                    ViewX.visible(imageView);
                    break;
                default:
                    break;
            }
        }));

        LinearLayoutCompat container = new LinearLayoutCompat(context);
        container.setGravity(Gravity.CENTER);
        container.setOrientation(LinearLayoutCompat.VERTICAL);

        // The progress bar receives this view's attrs, so attributes given to this view in XML are
        // applied to it as well.
        progressBar = new ContentLoadingProgressBar(context, attrs);
        imageView = new AppCompatImageView(context);
        textView = new AppCompatTextView(context);

        textView.setGravity(Gravity.CENTER);

        TypedArray KeyValue = context.obtainStyledAttributes(attrs, R.styleable.ContentLoadingProgressView,
                defStyleAttr, 0);

        // -1 means initStatus is absent, and then no status is applied in the constructor.
        int status = KeyValue.getInt(R.styleable.ContentLoadingProgressView_ehk_contentLoadingProgressView_initStatus, -1);
        successDrawable = KeyValue.getDrawable(R.styleable.ContentLoadingProgressView_ehk_contentLoadingProgressView_successImage);
        failedDrawable = KeyValue.getDrawable(R.styleable.ContentLoadingProgressView_ehk_contentLoadingProgressView_failedImage);
        loadingLabel = KeyValue.getString(R.styleable.ContentLoadingProgressView_ehk_contentLoadingProgressView_loadingText);
        successLabel = KeyValue.getString(R.styleable.ContentLoadingProgressView_ehk_contentLoadingProgressView_successText);
        failedLabel = KeyValue.getString(R.styleable.ContentLoadingProgressView_ehk_contentLoadingProgressView_failedText);

        // Both sizes fall back to WRAP_CONTENT. One params object is shared by the progress bar
        // and the image, so both take the same size.
        int imageWidth = KeyValue.getDimensionPixelSize(R.styleable.ContentLoadingProgressView_ehk_contentLoadingProgressView_imageWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        int imageHeight = KeyValue.getDimensionPixelSize(R.styleable.ContentLoadingProgressView_ehk_contentLoadingProgressView_imageHeight, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayoutCompat.LayoutParams imageParams = new LinearLayoutCompat.LayoutParams(imageWidth, imageHeight);

        // The size is read in pixels and applied as COMPLEX_UNIT_PX so it is not scaled a second
        // time; the fallback is 12sp passed through AndroidX.sp2px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KeyValue.getDimension(R.styleable.ContentLoadingProgressView_ehk_contentLoadingProgressView_textSize,
                        AndroidX.sp2px(12)));
        textView.setTextColor(KeyValue.getColor(R.styleable.ContentLoadingProgressView_ehk_contentLoadingProgressView_textColor, Color.BLACK));
        // Recycled only after every attribute has been read, because a recycled TypedArray can no
        // longer be read.
        KeyValue.recycle();

        // The listener only changes the content and visibility of the three views, so it can run
        // before they are added to the container.
        if (status >= 0) {
            statusDelegate.set(Status.values()[status]);
        }

        progressBar.setLayoutParams(imageParams);
        container.addView(progressBar);

        imageView.setLayoutParams(imageParams);
        container.addView(imageView);

        LinearLayoutCompat.LayoutParams textParams = new LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 16dp margin on all four sides of the label, converted to pixels and truncated to an
        // int.
        int inflateMargin = (int) AndroidX.dp2px(16);
        textParams.setMargins(inflateMargin, inflateMargin, inflateMargin, inflateMargin);
        textView.setLayoutParams(textParams);
        container.addView(textView);

        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The stack fills the width, is as tall as its content and sits centred in this layout.
        parentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(container, parentParams);

        // Sets the visibility at the end of construction, after any starting status: progress bar
        // and label shown, image hidden.
        ViewX.visible(progressBar, textView);
        ViewX.gone(imageView);
    }

    public void setFailedImageDrawable(Drawable failedDrawable) {
        this.failedDrawable = failedDrawable;
        // Shows the drawable at once whatever the current status, and keeps it for the next FAILED
        // change.
        imageView.setImageDrawable(failedDrawable);
    }

    public void setLoadingColorFilter(ColorFilter colorFilter) {
        // Tints the drawable the progress bar holds now; a drawable set later through
        // setLoadingDrawable does not carry this filter.
        progressBar.getIndeterminateDrawable().setColorFilter(colorFilter);
    }

    public void setLoadingDrawable(Drawable loadingDrawable) {
        progressBar.setIndeterminateDrawable(loadingDrawable);
    }

    public void setStatus(Status status) {
        this.statusDelegate.set(status);
    }

    public void setSuccessImageDrawable(Drawable successDrawable) {
        this.successDrawable = successDrawable;
        imageView.setImageDrawable(successDrawable);
    }

    /**
     * Stores the label for the given status and then switches to that status, so the text shows at
     * once; calling it for a status other than the current one changes the displayed status.
     */
    public void setTextLabel(Status status, CharSequence label) {
        switch (status) {
            case LOADING:
                this.loadingLabel = label;
                break;
            case SUCCESS:
                this.successLabel = label;
                break;
            case FAILED:
                this.failedLabel = label;
                break;
            default:
                break;
        }
        this.setStatus(status);
    }
}
