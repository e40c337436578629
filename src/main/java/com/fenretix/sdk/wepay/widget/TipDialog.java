/*
 * Builds and shows a one-button tip dialog that cannot be cancelled, whose image, title, content
 * and button text each come from a direct value or a resource id. Callers configure a Builder and
 * call build(), which copies every setting into a TipDialog, then call show(). show() creates a
 * fresh AlertDialog, styles its window, inflates the tip layout and fills each view. The only
 * mutable state is the submit listener and the current dialog, and dismiss() and isShowing() act
 * on whichever dialog the most recent show() created.
 */
package com.fenretix.sdk.wepay.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

import com.fenretix.sdk.wepay.R;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.function.Consumer;

public class TipDialog implements DismissDialog {

    private final Context mContext;
    private final ViewGroup.LayoutParams mParams;
    private final CharSequence mTitleLabel;
    private final Drawable mTipDrawable;
    private final CharSequence mContentLabel;
    private final CharSequence mSubmitLabel;
    private final Consumer<TextView> mCustomSubmitButton;
    @StyleRes
    private final int mAnimation;
    @DrawableRes
    private final int mBackground;
    /**
     * Resource ids here use 0 for "not set". Each one is read only when the matching CharSequence
     * is null or empty, or, for the image, when the Drawable is null.
     */
    @StringRes
    private final int mTitleRes;
    @StringRes
    private final int mContentRes;
    @StringRes
    private final int mSubmitRes;
    private final int mGravity;
    @DrawableRes
    private final int mTipDrawableRes;
    /**
     * This field is not final, so setSubmitListener can replace it even after show(), because the
     * click handler reads it at click time.
     */
    private View.OnClickListener mSubmitListener;
    private volatile AlertDialog mDialog;

    public TipDialog(Context context, ViewGroup.LayoutParams params,
                     @StyleRes int animation, int background, int gravity,
                     CharSequence titleLabel, int titleRes,
                     Drawable tipDrawable, int tipDrawableRes,
                     CharSequence contentLabel, int contentRes,
                     CharSequence submitLabel, int submitRes,
                     View.OnClickListener listener,
                     Consumer<TextView> customSubmitButton) {
        mContext = context;
        mParams = params;
        mAnimation = animation;
        mBackground = background;
        mGravity = gravity;
        mTitleLabel = titleLabel;
        mTitleRes = titleRes;

        mTipDrawable = tipDrawable;
        mTipDrawableRes = tipDrawableRes;

        mContentLabel = contentLabel;
        mContentRes = contentRes;

        mSubmitLabel = submitLabel;
        mSubmitRes = submitRes;
        mSubmitListener = listener;

        mCustomSubmitButton = customSubmitButton;
    }

    @Override
    public void dismiss() {
        // Does nothing before the first show() or once the dialog is already closed.
        if (isShowing()) mDialog.dismiss();
    }

    @Override
    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void setSubmitListener(View.OnClickListener listener) {
        mSubmitListener = listener;
    }

    public void show() {
        // The builder adds no title, message or buttons, because the window's content is replaced
        // with the tip layout below.
        mDialog = new AlertDialog.Builder(mContext)
                .create();

        mDialog.show();
        final Window window = mDialog.getWindow();
        // mBackground must be a drawable or color resource id. The Builder default is a
        // transparent color.
        window.setBackgroundDrawableResource(mBackground);
        window.setWindowAnimations(mAnimation);
        window.setGravity(mGravity);

        final View content = View.inflate(mContext, R.layout.wbx_sdk_dialog_tip, null);
        final DisplayMetrics dm = new DisplayMetrics();
        final WindowManager wm = window.getWindowManager();
        wm.getDefaultDisplay().getMetrics(dm);

        //设置窗口相关
        if (mParams != null) {
            // Only the width and height of the supplied params are used.
            mDialog.getWindow().setLayout(mParams.width, mParams.height);
        } else {
            final int mScreenWidth = dm.widthPixels;
            final int mScreenHeight = dm.heightPixels;
            // Without params the width is 80% of the shorter screen side, so it fits in either
            // orientation. On a 1080×2340 display the shorter side is 1080, giving 864 px, and the
            // height wraps the content.
            final int dialogWidth = (int) (Math.min(mScreenWidth, mScreenHeight) * 0.8);
            mDialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        window.setContentView(content);
        // Neither an outside touch nor the back key closes the dialog, so it ends only through the
        // submit button or dismiss().
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);

        final ImageView mImg = window.findViewById(R.id.webox_dialog_img);
        // A Drawable object takes precedence over a resource id. With neither set, ViewX.visible
        // is not called and the image keeps the visibility the layout gives it.
        if (mTipDrawable != null) {
            mImg.setImageDrawable(mTipDrawable);
            ViewX.visible(mImg);
        } else if (mTipDrawableRes != 0) {
            mImg.setImageResource(mTipDrawableRes);
            ViewX.visible(mImg);
        }

        final TextView mTvTitle = window.findViewById(R.id.webox_dialog_tv_title);
        // A non-empty label wins over the resource id, and an empty string counts as unset and
        // falls back to the id. Content follows the same rule.
        if (!TextUtils.isEmpty(mTitleLabel)) {
            mTvTitle.setText(mTitleLabel);
            ViewX.visible(mTvTitle);
        } else if (mTitleRes != 0) {
            mTvTitle.setText(mTitleRes);
            ViewX.visible(mTvTitle);
        }

        final TextView mTvContent = window.findViewById(R.id.webox_dialog_tv_content);
        if (!TextUtils.isEmpty(mContentLabel)) {
            mTvContent.setText(mContentLabel);
            ViewX.visible(mTvContent);
        } else if (mContentRes != 0) {
            mTvContent.setText(mContentRes);
            ViewX.visible(mTvContent);
        }

        final Button mBtnSubmit = window.findViewById(R.id.webox_dialog_btn_submit);
        // No ViewX.visible call is made for the button. With neither value set, it keeps the text
        // from the layout.
        if (!TextUtils.isEmpty(mSubmitLabel)) {
            mBtnSubmit.setText(mSubmitLabel);
        } else if (mSubmitRes != 0) {
            mBtnSubmit.setText(mSubmitRes);
        }

        // The customizer runs after the text is applied, so it may override the text. Any click
        // listener it sets is replaced by the one below.
        if (mCustomSubmitButton != null) mCustomSubmitButton.accept(mBtnSubmit);
        // Each click runs the current listener, if any, and then closes the dialog, so the
        // listener cannot keep the dialog open.
        mBtnSubmit.setOnClickListener(v -> {
            if (mSubmitListener != null) {
                mSubmitListener.onClick(v);
            }
            dismiss();
        });
    }

    /**
     * Setters chain. Any resource id left unset stays 0, and any label, drawable, listener or
     * params left unset stays null.
     */
    public static class Builder {
        private final Context context;
        @StyleRes
        private int animation;
        @DrawableRes
        private int background;
        @StringRes
        private int titleRes;
        @StringRes
        private int contentRes;
        @StringRes
        private int submitRes;
        @DrawableRes
        private int tipDrawableRes;
        private int gravity;
        private CharSequence titleLabel;
        private CharSequence contentLabel;
        private CharSequence submitLabel;
        private View.OnClickListener listener;
        private ViewGroup.LayoutParams params;
        private Drawable tipDrawable;
        private Consumer<TextView> customSubmitButton;

        /**
         * Defaults are the fade window animation, a transparent background and centered gravity.
         */
        public Builder(@NonNull Context context) {
            this.context = context;
            this.animation = R.style.Wbx_SDK_Animation_Fade;
            this.background = android.R.color.transparent;
            this.gravity = Gravity.CENTER;
        }

        /**
         * Each call makes a new TipDialog from the current settings, so setter calls made
         * afterwards do not affect dialogs already built.
         */
        public TipDialog build() {
            return new TipDialog(context, params,
                    animation, background, gravity,
                    titleLabel, titleRes,
                    tipDrawable, tipDrawableRes,
                    contentLabel, contentRes,
                    submitLabel, submitRes, listener,
                    customSubmitButton);
        }

        public TipDialog.Builder setAnimation(int animation) {
            this.animation = animation;
            return this;
        }

        public TipDialog.Builder setBackground(int background) {
            this.background = background;
            return this;
        }

        /**
         * This sets only the resource id, and a non-empty setContentLabel(CharSequence) value
         * takes precedence in show(). The int overloads for title, submit and tip drawable follow
         * the same rule.
         */
        public TipDialog.Builder setContentLabel(@StringRes int contentRes) {
            this.contentRes = contentRes;
            return this;
        }

        public TipDialog.Builder setCustomSubmitButton(Consumer<TextView> customSubmitButton) {
            this.customSubmitButton = customSubmitButton;
            return this;
        }

        public TipDialog.Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public TipDialog.Builder setParams(ViewGroup.LayoutParams params) {
            this.params = params;
            return this;
        }

        public TipDialog.Builder setSubmitLabel(@StringRes int submitRes) {
            this.submitRes = submitRes;
            return this;
        }

        public TipDialog.Builder setSubmitListener(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public TipDialog.Builder setTipDrawable(@DrawableRes int tipDrawableRes) {
            this.tipDrawableRes = tipDrawableRes;
            return this;
        }

        public TipDialog.Builder setTitleLabel(@StringRes int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public TipDialog.Builder setContentLabel(CharSequence contentLabel) {
            this.contentLabel = contentLabel;
            return this;
        }

        public TipDialog.Builder setSubmitLabel(CharSequence submitLabel) {
            this.submitLabel = submitLabel;
            return this;
        }

        public TipDialog.Builder setTipDrawable(Drawable tipDrawable) {
            this.tipDrawable = tipDrawable;
            return this;
        }

        public TipDialog.Builder setTitleLabel(CharSequence titleLabel) {
            this.titleLabel = titleLabel;
            return this;
        }
    }
}
