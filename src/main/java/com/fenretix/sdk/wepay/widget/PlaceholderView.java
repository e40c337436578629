/*
 * Placeholder view for empty or error states. It inflates a layout with an icon and a message into
 * itself, then reads a warning icon, a network-error icon and a message from XML attributes, and
 * starts with the warning icon. setPlaceholder sets the message first and then picks one of the
 * two icons by PlaceholderType.
 */
package com.fenretix.sdk.wepay.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenretix.sdk.wepay.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 占位视图
 */
public class PlaceholderView extends RelativeLayout {
    private ImageView mPlaceholderIV;
    private TextView mPlaceholderMessageTV;
    /**
     * Set only from XML attributes; without them these stay null, and choosing a type then clears
     * the image.
     */
    private Drawable mWarnIcon;
    private Drawable mNetErrIcon;

    public PlaceholderView(Context context) {
        this(context, null);
    }

    public PlaceholderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaceholderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With attachToRoot true, the layout's views become children of this view, so the
        // findViewById calls below search this view.
        View contentView = LayoutInflater.from(context).inflate(R.layout.wbx_sdk_layout_message, this, true);
        if (contentView == null) {
            setVisibility(GONE);
            return;
        }
        mPlaceholderIV = contentView.findViewById(R.id.iv_ico);
        mPlaceholderMessageTV = contentView.findViewById(R.id.tv_message);
        // A view created in code with no attributes gets no icon or message here, so the layout's
        // own content stays until setPlaceholder is called.
        if (attrs == null) return;
        // Attributes come from the WbxSdk_EmptyView styleable, with defStyleAttr as the default
        // style.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WbxSdk_EmptyView, defStyleAttr, 0);
        mWarnIcon = typedArray.getDrawable(R.styleable.WbxSdk_EmptyView_wbx_warnIcon);
        mNetErrIcon = typedArray.getDrawable(R.styleable.WbxSdk_EmptyView_wbx_netErrIcon);
        String message = typedArray.getString(R.styleable.WbxSdk_EmptyView_wbx_msgText);
        typedArray.recycle();
        setPlaceholder(PlaceholderType.TYPE_DEFAULT, message);
    }

    public void setPlaceholder(@PlaceholderType int type, String message) {
        setPlaceholderMessage(message);
        setPlaceholderType(type);
    }

    public void setPlaceholderMessage(String message) {
        mPlaceholderMessageTV.setText(message);
    }

    public void setPlaceholderType(@PlaceholderType int type) {
        // Types other than TYPE_DEFAULT and TYPE_NET_ERR leave the current image unchanged.
        if (type == PlaceholderType.TYPE_DEFAULT) mPlaceholderIV.setImageDrawable(mWarnIcon);
        if (type == PlaceholderType.TYPE_NET_ERR) mPlaceholderIV.setImageDrawable(mNetErrIcon);
    }

    /**
     * Source retention means the annotation only guides lint and compiler checks on int arguments
     * and is gone at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER})
    public @interface PlaceholderType {
        int TYPE_DEFAULT = 0;
        int TYPE_NET_ERR = 1;
    }
}
