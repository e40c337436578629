/*
 * Base view group for an action bar. It builds a popup-themed context and keeps the menu view, the
 * menu presenter and the content height for subclasses. It also provides helpers that measure and
 * lay out children along a row in either direction. Visibility changes can be animated as alpha
 * fades through one reused VisibilityListener, which holds the target visibility until the fade
 * ends. Touch and hover events are always consumed, so nothing behind the bar receives them.
 */
package app.actionbar.overlay;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.R;
import androidx.appcompat.widget.ActionMenuPresenter;
import androidx.appcompat.widget.ActionMenuView;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

public abstract class AbstractActionBarView extends ViewGroup {
    /**
     * Context wrapped with the theme's actionBarPopupTheme when that attribute resolves to a real
     * resource; otherwise the constructor's context itself.
     */
    public final Context themedContext;
    public ActionMenuView actionMenuView;
    public ActionMenuPresenter actionMenuPresenter;
    /**
     * Height that rows are centered within; written by setContentHeight and refreshed from the
     * ActionBar style on each configuration change.
     */
    public int contentHeight;
    /**
     * Non-null from withAnimator until a non-canceled fade ends; while set, getAnimatedVisibility
     * reports the pending target instead of the current visibility.
     */
    public ViewPropertyAnimatorCompat visibilityAnimator;
    public final VisibilityListener visibilityListener = new VisibilityListener();
    /**
     * True after an ACTION_DOWN that super did not handle, so the rest of that gesture skips
     * super; cleared on UP, CANCEL or the next DOWN.
     */
    public boolean touchBlocked;
    /**
     * Hover counterpart of touchBlocked, set on an unhandled HOVER_ENTER and cleared on HOVER_EXIT
     * or CANCEL.
     */
    public boolean hoverBlocked;

    public AbstractActionBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractActionBarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedValue outValue = new TypedValue();
        // The resourceId check skips wrapping when the attribute resolves but names no resource.
        if (context.getTheme().resolveAttribute(R.attr.actionBarPopupTheme, outValue, true)
                && outValue.resourceId != 0) {
            themedContext = new ContextThemeWrapper(context, outValue.resourceId);
        } else {
            themedContext = context;
        }
    }

    /**
     * Moves a horizontal position by width toward the layout's end: pos 100, width 30 gives 70 in
     * RTL and 130 otherwise.
     */
    public static int offsetByDirection(int pos, int width, boolean isLayoutRtl) {
        return isLayoutRtl ? pos - width : pos + width;
    }

    /**
     * Measures the child with at most allowedWidth and returns the width still free after the
     * child and spacing, floored at zero: allowed 200, child 150, spacing 60 gives 0, not -10.
     */
    public int measureChildWidth(
            View child, int allowedWidth, int childSpecHeight, int spacing) {
        child.measure(
                MeasureSpec.makeMeasureSpec(allowedWidth, MeasureSpec.AT_MOST), childSpecHeight);
        return Math.max(0, allowedWidth - child.getMeasuredWidth() - spacing);
    }

    /**
     * Places the child vertically centered in a band of contentHeight starting at y; reverse
     * treats x as the child's right edge. Returns the signed advance so callers can add it to x in
     * either direction.
     */
    public int layoutChildCentered(View child, int x, int y, int contentHeight,
            boolean reverse) {
        final int childWidth = child.getMeasuredWidth();
        final int childHeight = child.getMeasuredHeight();
        // Integer division puts an odd leftover pixel below the child: band 56, child 25 gives top
        // 15 and 16 pixels below.
        final int childTop = y + (contentHeight - childHeight) / 2;

        if (reverse) {
            child.layout(x - childWidth, childTop, x, childTop + childHeight);
        } else {
            child.layout(x, childTop, x + childWidth, childTop + childHeight);
        }

        return reverse ? -childWidth : childWidth;
    }

    /**
     * Cancels any earlier fade first; the cancel marks the shared listener canceled, so the old
     * fade's end cannot apply its visibility. Returns the configured animator to the caller.
     */
    public ViewPropertyAnimatorCompat animateToVisibility(int visibility, long duration) {
        if (visibilityAnimator != null) {
            visibilityAnimator.cancel();
        }

        if (visibility == VISIBLE) {
            // Only a hidden view is reset to alpha 0, so showing an already visible view fades
            // from its current alpha rather than jumping.
            if (getVisibility() != VISIBLE) {
                setAlpha(0f);
            }

            ViewPropertyAnimatorCompat anim = ViewCompat.animate(this).alpha(1f);
            anim.setDuration(duration);
            anim.setListener(visibilityListener.withAnimator(anim, visibility));
            return anim;
        } else {
            // The view keeps its current visibility during the fade; onAnimationEnd applies the
            // requested one only once alpha reaches 0.
            ViewPropertyAnimatorCompat anim = ViewCompat.animate(this).alpha(0f);
            anim.setDuration(duration);
            anim.setListener(visibilityListener.withAnimator(anim, visibility));
            return anim;
        }
    }

    public int getAnimatedVisibility() {
        return visibilityAnimator != null ? visibilityListener.finalVisibility : getVisibility();
    }

    public int getContentHeight() {
        return contentHeight;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-reads the ActionBar height from the theme's actionBarStyle for the new configuration,
        // with 0 when none is set; the array must be recycled after the read.
        TypedArray typedArray = getContext().obtainStyledAttributes(null, R.styleable.ActionBar,
                R.attr.actionBarStyle, 0);
        setContentHeight(typedArray.getLayoutDimension(R.styleable.ActionBar_height, 0));
        typedArray.recycle();

        if (actionMenuPresenter != null) {
            actionMenuPresenter.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_HOVER_ENTER) {
            hoverBlocked = false;
        }

        if (!hoverBlocked) {
            boolean handled = super.onHoverEvent(ev);
            if (action == MotionEvent.ACTION_HOVER_ENTER && !handled) {
                hoverBlocked = true;
            }
        }

        if (action == MotionEvent.ACTION_HOVER_EXIT || action == MotionEvent.ACTION_CANCEL) {
            hoverBlocked = false;
        }
        // Returning true in every case keeps hover events from reaching views underneath.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchBlocked = false;
        }

        if (!touchBlocked) {
            boolean handled = super.onTouchEvent(ev);
            if (action == MotionEvent.ACTION_DOWN && !handled) {
                touchBlocked = true;
            }
        }

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchBlocked = false;
        }
        // Returning true in every case keeps touches from falling through to views underneath.
        return true;
    }

    public void setContentHeight(int height) {
        contentHeight = height;
        requestLayout();
    }

    @Override
    public void setVisibility(int visibility) {
        // Same-value calls are ignored, so they don't cancel a running fade. A real change cancels
        // it, so that fade's end cannot override the value set here.
        if (visibility != getVisibility()) {
            if (visibilityAnimator != null) {
                visibilityAnimator.cancel();
            }
            super.setVisibility(visibility);
        }
    }

    /**
     * One listener instance is reused for every fade; withAnimator rebinds it to the new animator
     * and target before each run.
     */
    public class VisibilityListener implements ViewPropertyAnimatorListener {
        public boolean canceled = false;
        public int finalVisibility;

        // animation cancelled
        @Override
        public void onAnimationCancel(View view) {
            canceled = true;
        }

        // animation ended
        @Override
        public void onAnimationEnd(View view) {
            // Skips the final visibility for a fade that was superseded or stopped by
            // setVisibility.
            if (canceled) return;

            visibilityAnimator = null;
            // Calls the superclass directly because this class's override would cancel the
            // animator.
            AbstractActionBarView.super.setVisibility(finalVisibility);
        }

        // animation started
        @Override
        public void onAnimationStart(View view) {
            // The view must be visible for either fade to show. The canceled flag is reset because
            // the reused instance may still carry a cancel from an earlier fade.
            AbstractActionBarView.super.setVisibility(VISIBLE);
            canceled = false;
        }

        public VisibilityListener withAnimator(ViewPropertyAnimatorCompat animation,
                int finalVisibility) {
            visibilityAnimator = animation;
            this.finalVisibility = finalVisibility;
            return this;
        }
    }
}
