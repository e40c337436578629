/*
 * Styles an AppCompat activity's toolbar, app bar and status bar from the title-bar widget
 * decoration that the style service provides, and reports completion through an optional listener.
 * onActivityCreated stores the activity and makes the system status bar transparent.
 * onActivityInitView then finds the toolbar and label, lays a view the height of the status bar
 * over the decor view, and runs onToolbarDecoration. That method paints the overlay, installs the
 * toolbar as the support action bar and, in AUTO style, samples the background after layout to
 * choose a light or dark up icon and status-bar text. Resume and pause toggle the business-access
 * flag, and up navigation is debounced.
 */
package com.fenretix.sdk.wepay.platform.app.delegate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.interfaces.ToolBarBackColorStyle;
import com.fenretix.sdk.wepay.kernel.api.ServiceManager;
import com.fenretix.sdk.wepay.platform.decoration.WidgetCate;
import com.fenretix.sdk.wepay.platform.decoration.WidgetDecoration;
import com.fenretix.sdk.wepay.platform.decoration.impl.WidgetDecorationDelegate;
import com.fenretix.sdk.wepay.widget.LoadingTip;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Supplier;
import com.google.android.material.appbar.AppBarLayout;

import app.actionbar.overlay.ToolbarHost;

/**
 * mActivity is overwritten by each onActivityCreated call, so every field here describes the most
 * recent activity, and all later styling depends on it being set first.
 */
public class WbxSupportBarActivityDelegateImpl extends WbxActivityLifecycleDelegateAdapter implements WbxSupportBarActivityDelegate {
    private Activity mActivity;
    /**
     * 允许操作业务
     */
    private boolean mAllowBizAccessing;
    /**
     * 作用: 工具栏
     */
    private Toolbar mToolbar;
    /**
     * 作用: 工具栏主题名称
     */
    private TextView mToolbarLabelTv;
    /**
     * 样式代理类
     */
    private WidgetDecorationDelegate mTitleBarDecoration;
    /**
     * May stay null; each completion notice passes it to ObjectX.safeRun rather than calling it
     * directly.
     */
    private OnToolbarDecorationListener mOnToolbarDecorationListener;
    /**
     * 防抖控制
     */
    private long mPrevTime = 0;
    /**
     * Set by disableHomeAsUpIndicator; once true, setHomeAsUpIndicator ignores every icon, whether
     * it came from the luminance check, a fixed style or the null-background case.
     */
    private boolean disableHomeAsUpIndicator = false;
    /**
     * 允许装饰背景
     */
    private boolean isToolbarDecoration = false;
    /**
     * A view the height of the status bar, added to the window's decor view in onActivityInitView.
     * onToolbarDecoration paints it so the transparent status bar shows the title-bar background.
     */
    private View mStatusBarView;

    /**
     * 处理装饰
     * 自动设置背景图片根据BackgroundColor
     */
    private void postAutoBackImgByBackgroundColor(final View decorView, final ActionBar actionBar) {
        // Without a toolbar there is nothing to measure or sample, so the listener is told at once
        // that decoration has finished.
        if (null == mToolbar) {
            ObjectX.safeRun(mOnToolbarDecorationListener, OnToolbarDecorationListener::onToolbarDecorationCompleted);
            return;
        }
        // Posting defers the check until the toolbar has been laid out, because
        // isDarkAppBarBackground reads its measured size. The listener is notified only at the end
        // of this runnable, so completion arrives asynchronously.
        mToolbar.post(() -> {
            boolean isDarkAppBarBackground = isDarkAppBarBackground(actionBar);
            // A dark background gets the WHITE indicator and a light one gets the BLACK.
            ToolBarBackColorStyle toolBarBackColorStyle = isDarkAppBarBackground ? ToolBarBackColorStyle.WHITE : ToolBarBackColorStyle.BLACK;
            setHomeAsUpIndicator(actionBar, toolBarBackColorStyle.getIndicatorIcon());
            //更改状态栏文字颜色
            int ui = isDarkAppBarBackground ? 0 : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            // On API 29 and above the fullscreen layout flag is added, so content lays out under
            // the status bar. On 28 and below only the light flag, or nothing, is set.
            if (Build.VERSION.SDK_INT > 28) {
                ui |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            decorView.setSystemUiVisibility(ui);
            ObjectX.safeRun(mOnToolbarDecorationListener, OnToolbarDecorationListener::onToolbarDecorationCompleted);
        });
    }

    private void setHomeAsUpIndicator(ActionBar actionBar, @DrawableRes int indicatorIcon) {
        if (disableHomeAsUpIndicator) {
            return;
        }
        actionBar.setHomeAsUpIndicator(indicatorIcon);
    }


    @Override
    public void allowToolbarDecorationBackground() {
        // Only sets a flag, which onToolbarDecoration reads; it takes effect at the next run of
        // that method.
        this.isToolbarDecoration = true;
    }


    @Override
    public void disableHomeAsUpIndicator() {
        this.disableHomeAsUpIndicator = true;
    }


    @Override
    public TextView getLabelTextView() {
        return mToolbarLabelTv;
    }

    @Override
    public WidgetDecorationDelegate getToolbarDecoration() {
        return mTitleBarDecoration;
    }


    @Override
    public boolean isAllowBizAccessing() {
        // True only between onActivityResumed and onActivityPaused.
        return mAllowBizAccessing;
    }

    @Override
    public boolean isDarkAppBarBackground() {
        // Returns false for a missing, finishing or non-AppCompat activity, or when no support
        // action bar is set, so callers treat those cases as a light background.
        if (mActivity != null && !mActivity.isFinishing()) {
            if (mActivity instanceof AppCompatActivity) {
                AppCompatActivity supportActionBarActivity = (AppCompatActivity) mActivity;
                ActionBar actionBar = supportActionBarActivity.getSupportActionBar();
                return actionBar != null && isDarkAppBarBackground(actionBar);
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // Must come before onActivityInitView; otherwise onToolbarDecoration sees a null activity
        // and only notifies the listener.
        this.mActivity = activity;

        // 使用透明状态栏背景
        Window window = activity.getWindow();
        // The transparent status bar lets the overlay view added in onActivityInitView show
        // through in the title-bar colour.
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onActivityInitView(@NonNull Activity activity) {
        //拿到toolbar
        mToolbar = activity.findViewById(R.id.wbx_toolbar);
        mToolbarLabelTv = activity.findViewById(R.id.webox_toolbar_name);
        // FrameLayout params match the decor view it is added to; with the default gravity and
        // full width, it covers the top strip of the window.
        mStatusBarView = new View(activity);
        mStatusBarView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidX.getStatusBarHeight()));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mStatusBarView);
        // Called last because it needs the toolbar, label and overlay found just above.
        onToolbarDecoration();
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        this.mAllowBizAccessing = false;

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        this.mAllowBizAccessing = true;
    }


    /**
     * 更新屏幕导航栏按钮点击事件
     */
    @Override
    public boolean onSupportNavigateUp(ToolbarHost toolbarHost, Supplier<Boolean> superOnSupportNavigateUp) {
        //防抖动
        if (System.currentTimeMillis() - mPrevTime > 600) {
            // Only taps more than 600 ms apart get past this check. For example, a tap 300 ms
            // after an accepted one goes straight to the superclass handler. The timestamp moves
            // only on accepted taps.
            mPrevTime = System.currentTimeMillis();
            // A host whose class is not in the business API's notRequiredScreenAdaptList goes back
            // at once. A listed host goes back only while no LoadingTip is showing on it, and it
            // is cast to Activity for that check; otherwise the superclass decides.
            if (!ListX.any(ServiceManager.getBizApi().notRequiredScreenAdaptList(), type -> type == toolbarHost.getClass())) {
                toolbarHost.onBackPressed();
                return true;
            } else if (!LoadingTip.getInstance().isShowing((Activity) toolbarHost)) {
                toolbarHost.onBackPressed();
                return true;
            }
        }
        return superOnSupportNavigateUp.get();
    }

    @Override
    public void onToolbarDecoration() {
        // Each early exit still fires the listener, so it hears of completion on every path that
        // stops here.
        if (mActivity == null || mActivity.isFinishing()) {
            ObjectX.safeRun(mOnToolbarDecorationListener, OnToolbarDecorationListener::onToolbarDecorationCompleted);
            return;
        }
        if (!(mActivity instanceof AppCompatActivity)) {
            ObjectX.safeRun(mOnToolbarDecorationListener, OnToolbarDecorationListener::onToolbarDecorationCompleted);
            return;
        }
        AppCompatActivity supportActionBarActivity = (AppCompatActivity) mActivity;
        // The same TITLE_BAR decoration feeds both the overlay view and mTitleBarDecoration.
        WidgetDecoration widgetDecoration = ServiceManager.getStyleApi().getWidgetDecoration(WidgetCate.TITLE_BAR);

        if (mStatusBarView != null) {
            // The anonymous delegate sets the gradient's corner radius to zero, so the strip at
            // the screen top has square edges.
            mStatusBarView.setBackground(new WidgetDecorationDelegate(widgetDecoration) {
                @Override
                public Drawable getBackground() {
                    Drawable background = super.getBackground();
                    if (background instanceof GradientDrawable) {
                        ((GradientDrawable) background).setCornerRadius(0f);
                    }
                    return background;
                }
            }.getBackground());
            Drawable background = widgetDecoration.getBackground();
            if (background instanceof GradientDrawable) {
                final GradientDrawable.Orientation orientation = ((GradientDrawable) background).getOrientation();
                // Only top-to-bottom and bottom-to-top gradients are sampled; other orientations
                // keep the zero-radius background set above.
                if (GradientDrawable.Orientation.TOP_BOTTOM == orientation || GradientDrawable.Orientation.BOTTOM_TOP == orientation) {
                    // 纵向渐变时状态栏取渐变起始位置的颜色
                    mStatusBarView.post(() -> {
                        Bitmap bitmap = null;
                        try {
                            // Runs after layout, so the overlay has a measured size. The gradient
                            // is drawn at that size, and pixel (0,0), its top-left colour,
                            // replaces it. If the view measures zero, createBitmap throws, the
                            // catch keeps the gradient, and the finally recycles any bitmap that
                            // was made.
                            bitmap = Bitmap.createBitmap(mStatusBarView.getMeasuredWidth(), mStatusBarView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            background.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                            background.draw(canvas);
                            int pixel = bitmap.getPixel(0, 0);
                            mStatusBarView.setBackground(new ColorDrawable(pixel));
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            ObjectX.safeRun(bitmap, Bitmap::recycle);
                        }
                    });
                }
            }
        }

        // 实例WidgetDecorationDelegate
        mTitleBarDecoration = new WidgetDecorationDelegate(widgetDecoration);


        // Activity提供
        AppBarLayout appBarLayout = supportActionBarActivity.findViewById(R.id.wbx_appbar);

        // 设置导航控制栏
        supportActionBarActivity.setSupportActionBar(mToolbar);
        final ActionBar actionBar = supportActionBarActivity.getSupportActionBar();
        // With no action bar, everything after this is skipped: the indicator, the listener call,
        // the toolbar background, the label colour and the app bar.
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // The title text is hidden; mToolbarLabelTv shows the name and gets the decoration's text
        // colour below.
        actionBar.setDisplayShowTitleEnabled(false);

        ToolBarBackColorStyle toolBarBackColorStyle = ServiceManager.getStyleApi().getToolBarBackColorStyle();
        // AUTO leaves the icon choice to a posted luminance check. Any fixed style applies its own
        // icon and notifies the listener at once.
        if (ToolBarBackColorStyle.AUTO == toolBarBackColorStyle) {
            postAutoBackImgByBackgroundColor(supportActionBarActivity.getWindow().getDecorView(), actionBar);
        } else {
            setHomeAsUpIndicator(actionBar, toolBarBackColorStyle.getIndicatorIcon());
            ObjectX.safeRun(mOnToolbarDecorationListener, OnToolbarDecorationListener::onToolbarDecorationCompleted);
        }


        // 占位标题
        mToolbar.setTitle("   ");
        // The toolbar background is set only after allowToolbarDecorationBackground, while the app
        // bar, when present, is always painted.
        if (isToolbarDecoration) {
            mToolbar.setBackground(mTitleBarDecoration.getBackground());
        }
        mToolbarLabelTv.setTextColor(mTitleBarDecoration.getTextColor());
        if (null != appBarLayout) {
            appBarLayout.setBackground(mTitleBarDecoration.getBackground());
        }
    }

    @Override
    public void setOnToolbarDecorationListener(OnToolbarDecorationListener onToolbarDecorationListener) {
        this.mOnToolbarDecorationListener = onToolbarDecorationListener;
    }

    /**
     * 判断Toolbar背景是否为深色
     */
    private boolean isDarkAppBarBackground(ActionBar actionBar) {
        // Reads mTitleBarDecoration, so this must run after onToolbarDecoration has created it.
        Drawable background = mTitleBarDecoration.getBackground();
        boolean isDarkBackground = true;
        // A null background counts as light and forces the BLACK icon, unless indicators are
        // disabled.
        if (background == null) {
            setHomeAsUpIndicator(actionBar, ToolBarBackColorStyle.BLACK.getIndicatorIcon());
            return false;
        }
        // Each branch below overwrites this fallback; other drawable types, or a sample that
        // throws, keep it.
        int pixel = 255;
        if (background instanceof ColorDrawable) {
            pixel = ((ColorDrawable) background).getColor();
        } else if (background instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) background).getBitmap();
            // The bitmap must be taller than half the toolbar's measured height, or getPixel
            // throws and the fallback pixel is used.
            try {
                pixel = bitmap.getPixel(0, mToolbar.getMeasuredHeight() / 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (background instanceof GradientDrawable) {
            // 渐变背景举例: 黑 白 黑
            // 此处取Toolbar中间位置的bitmap背景
            Bitmap bitmap = null;
            try {
                // The gradient is drawn at the toolbar's measured size and sampled at the left
                // edge, half-way down. For a top-to-bottom black, white, black gradient this reads
                // the white middle.
                bitmap = Bitmap.createBitmap(mToolbar.getMeasuredWidth(), mToolbar.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                background.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                background.draw(canvas);
                pixel = bitmap.getPixel(0, canvas.getHeight() / 2);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                //关闭bitmap
                ObjectX.safeRun(bitmap, Bitmap::recycle);
            }
        }
        double colorSum = ColorUtils.calculateLuminance(pixel);
        // Luminance at or above the style service's limit means a light background. For example,
        // opaque white has luminance 1.0, so it counts as light for any limit up to 1.
        if (colorSum >= ServiceManager.getStyleApi().getLuminanceLimit()) {
            isDarkBackground = false;
        }
        return isDarkBackground;
    }




    /**
     * Fired at most once per onToolbarDecoration run: at once on an early exit or a fixed style,
     * or from the posted runnable in AUTO style. It is not fired when no action bar exists.
     */
    public interface OnToolbarDecorationListener {
        void onToolbarDecorationCompleted();
    }
}
