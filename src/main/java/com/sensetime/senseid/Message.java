package com.sensetime.senseid;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

/**
 * Intermediate update passed to Callback.onUpdate, holding an action type and a color. The private
 * constructor leaves creation to native code.
 */
@Keep
public final class Message {

    private final int actionType;
    private final int color;

    private Message(final int actionType, final int color) {
        this.actionType = actionType;
        this.color = color;
    }

    /**
     * @return The action type.
     */
    public native int getActionType();

    /**
     * @return The <code>color</code> property.
     */
    public native int getColor();

    /**
     * Compares two Message objects. The result is true if and only if the
     * argument is not null and is a Message object having the the same value
     * in all properties as this Message object.
     *
     * @param obj The object to compare this Message object against.
     * @return true if the Message objects are equal; false otherwise.
     */
    @Override
    public native boolean equals(@Nullable Object obj);

    /**
     * @return A hash code value for this object.
     */
    @Override
    public native int hashCode();

    /**
     * Generates a string representation of the contents of this Message object.
     */
    @Override
    public native String toString();

    static {
        // Loaded at class initialisation so the native accessors are bound before first use.
        System.loadLibrary("nllvm1725359376664");
    }
}
