/*
 * A blank View that reports its detachment from a window to an optional listener, and can be
 * placed at given x and y coordinates when built in code. A flag is set on detach and cleared on
 * attach, so the listener runs at most once per attachment, and a view added to a window again can
 * report again.
 */
package com.fenretix.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.fenretix.utils.extentions.ObjectX;

public class ObserveDetachedFromWindowView extends View {

    // region CONSTRUCTOR
    public ObserveDetachedFromWindowView(Context context) {
        super(context);
    }

    public ObserveDetachedFromWindowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ObserveDetachedFromWindowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ObserveDetachedFromWindowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ObserveDetachedFromWindowView(Context context,
                                         float x, float y, OnDetachedFromWindowListener onDetachedFromWindowListener) {
        // Only the two code-built constructors set a position; the listener can also be set or
        // replaced later through the setter.
        super(context);
        mOnDetachedFromWindowListener = onDetachedFromWindowListener;
        setX(x);
        setY(y);
    }

    public ObserveDetachedFromWindowView(Context context, float x, float y) {
        super(context);
        setX(x);
        setY(y);
    }
    // endregion

    // region FUNCTION PROPERTIES
    private boolean isTriggerOnDetachedFromWindowListener;
    // endregion

    // region GETTERS & SETTERS
    public OnDetachedFromWindowListener getOnDetachedFromWindowListener() {
        return mOnDetachedFromWindowListener;
    }

    public void setOnDetachedFromWindowListener(OnDetachedFromWindowListener onDetachedFromWindowListener) {
        mOnDetachedFromWindowListener = onDetachedFromWindowListener;
    }

    /**
     * Stays null unless passed to a constructor or to the setter.
     */
    private OnDetachedFromWindowListener mOnDetachedFromWindowListener;
    // endregion

    // region OVERRIDDEN FUNCTIONS
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clearing the flag re-arms the callback for the next detachment.
        isTriggerOnDetachedFromWindowListener = false;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (!isTriggerOnDetachedFromWindowListener) {
            // The flag is set before the listener is called, so a repeated detach with no attach
            // in between does not call it a second time.
            isTriggerOnDetachedFromWindowListener = true;

            ObjectX.safeRun(mOnDetachedFromWindowListener, it -> it.onDetachedFromWindow(this));
        }

    }
    // endregion

    // region LISTENER
    public interface OnDetachedFromWindowListener {
        void onDetachedFromWindow(View view);
    }
    // endregion
}
