/*
 * Describes one camera image for recognition: its pixel bytes, format, size, row strides,
 * orientation, mirroring and the area a target must lie in. Callers fill a Builder, whose
 * constructor sets defaults for everything beyond format, data and size, and then call the native
 * build() to get an immutable Frame. Equality, hashing and text form are also done natively.
 */
package com.sensetime.senseid;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sensetime.belt.Orientation;
import com.sensetime.belt.VideoFormat;

@Keep
public final class Frame {

    @NonNull
    private final VideoFormat format;
    @NonNull
    private final byte[] data;
    private final int width;
    private final int height;
    @NonNull
    private final int[] stride;
    @NonNull
    private final Orientation orientation;
    private final boolean isMirror;
    @NonNull
    private final Area2d targetRestrictArea;

    private Frame(
        @NonNull final VideoFormat format,
        @NonNull final byte[] data,
        final int width,
        final int height,
        @NonNull final int[] stride,
        @NonNull final Orientation orientation,
        final boolean isMirror,
        @NonNull final Area2d targetRestrictArea
    ) {
        this.format = format;
        this.data = data;
        this.width = width;
        this.height = height;
        this.stride = stride;
        this.orientation = orientation;
        this.isMirror = isMirror;
        this.targetRestrictArea = targetRestrictArea;
    }

    /**
     * Compares two Frame objects.
     *
     * @param obj The object to compare this Frame object against.
     * @return true if the Frame objects are equal; false otherwise.
     */
    @Override
    public native boolean equals(@Nullable Object obj);

    /**
     * @return A hash code value for this object.
     */
    @Override
    public native int hashCode();

    /**
     * Generates a string representation of the contents of this Frame object.
     */
    @Override
    public native String toString();

    static {
        System.loadLibrary("nllvm1725359376664");
    }

    /**
     * Frame's constructor is private, so code outside Frame gets instances only through this
     * builder's build().
     */
    public static final class Builder {

        private final VideoFormat format;
        private final byte[] data;
        private final int width;
        private final int height;
        private int[] stride;
        private Orientation orientation;
        private boolean isMirror;
        private Area2d targetRestrictArea;

        /**
         * Format, data and size are fixed here. The other four properties start from defaults and
         * can be changed with the setters below.
         */
        public Builder(
            @NonNull final VideoFormat format,
            @NonNull final byte[] data,
            final int width,
            final int height
        ) {
            this.format = format;
            this.data = data;
            this.width = width;
            this.height = height;
            // An empty stride array is the default when setStride is never called.
            this.stride = new int[0];
            this.orientation = Orientation.CLOCKWISE_0;
            this.isMirror = false;
            // By default the restrict area covers the whole image. For example, a 640 x 480 frame
            // gets Area2d(0, 0, 640, 480).
            this.targetRestrictArea = new Area2d(0, 0, width, height);
        }

        /**
         * Keeps a reference to the caller's array rather than a copy, so later changes to that
         * array are seen by the builder.
         */
        public Builder setStride(@NonNull final int[] stride) {
            this.stride = stride;
            return this;
        }

        /**
         * These two setters, like build(), are implemented in the native library loaded below.
         */
        public native Builder setOrientation(@NonNull final Orientation orientation);

        public native Builder setIsMirror(final boolean isMirror);

        public Builder setTargetRestrictArea(@NonNull final Area2d targetRestrictArea) {
            this.targetRestrictArea = targetRestrictArea;
            return this;
        }

        public native Frame build();

        static {
            System.loadLibrary("nllvm1725359376664");
        }
    }
}
