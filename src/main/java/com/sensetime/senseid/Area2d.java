package com.sensetime.senseid;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

@Keep
public final class Area2d {

    private final int left;
    private final int top;
    private final int width;
    private final int height;

    /**
     * Values are stored as given, with no range check. Frame.Builder uses (0, 0, width, height) as
     * the whole-frame area, e.g. (0, 0, 1280, 720).
     */
    public Area2d(final int left, final int top, final int width, final int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /**
     * @return The <code>left</code> property.
     */
    public native int getLeft();

    /**
     * @return The <code>top</code> property.
     */
    public native int getTop();

    /**
     * @return The <code>width</code> property.
     */
    public native int getWidth();

    /**
     * @return The <code>height</code> property.
     */
    public native int getHeight();

    /**
     * Compares two Area2d objects. The result is true if and only if the
     * argument is not null and is an Area2d object having the the same value
     * in all properties as this Area2d object.
     *
     * @param obj The object to compare this Area2d object against.
     * @return true if the Area2d objects are equal; false otherwise.
     */
    @Override
    public native boolean equals(@Nullable Object obj);

    /**
     * @return A hash code value for this object.
     */
    @Override
    public native int hashCode();

    /**
     * Generates a string representation of the contents of this Area2d object.
     */
    @Override
    public native String toString();

    static {
        // Every accessor is native, so the library must be loaded before any of them runs. This
        // block does that when the class is initialised.
        System.loadLibrary("nllvm1725359376664");
    }
}
