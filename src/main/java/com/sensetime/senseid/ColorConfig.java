package com.sensetime.senseid;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

/**
 * Immutable pair of a color and a duration. The constructor is private, so instances come from
 * native code, not from Java callers.
 */
@Keep
public final class ColorConfig {

    private final int color;
    private final int duration;

    private ColorConfig(final int color, final int duration) {
        this.color = color;
        this.duration = duration;
    }

    /**
     * @return The color property.
     */
    public native int getColor();

    /**
     * @return The duration property.
     */
    public native int getDuration();

    /**
     * Compares two ColorConfig objects. The result is true if and only if the
     * argument is not null and is a ColorConfig object having the the same
     * value in all properties as this ColorConfig object.
     *
     * @param obj The object to compare this ColorConfig object against.
     * @return true if the ColorConfig objects are equal; false otherwise.
     */
    @Override
    public native boolean equals(@Nullable Object obj);

    /**
     * @return A hash code value for this object.
     */
    @Override
    public native int hashCode();

    /**
     * Generates a string representation of the contents of this ColorConfig
     * object.
     */
    @Override
    public native String toString();

    static {
        // Same library as the other senseid value classes. It is loaded at class initialisation,
        // before any native accessor is used.
        System.loadLibrary("nllvm1725359376664");
    }
}
