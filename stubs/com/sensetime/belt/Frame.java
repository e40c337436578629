package com.sensetime.belt;

/**
 * Stand-in for SenseTime's face SDK binding {@code com.sensetime.belt.Frame} (vendor SDK, not served): one
 * camera frame with its turn, mirroring and the area the target must stay in.
 */
public final class Frame {
    final VideoFormat format;
    final byte[] data;
    final int width;
    final int height;
    final Orientation orientation;
    final boolean isMirror;
    final Area2d targetRestrictArea;

    private Frame(Builder builder) {
        this.format = builder.format;
        this.data = builder.data;
        this.width = builder.width;
        this.height = builder.height;
        this.orientation = builder.orientation;
        this.isMirror = builder.isMirror;
        this.targetRestrictArea = builder.targetRestrictArea;
    }

    public static final class Builder {
        private final VideoFormat format;
        private final byte[] data;
        private final int width;
        private final int height;
        private Orientation orientation = Orientation.CLOCKWISE_0;
        private boolean isMirror;
        private Area2d targetRestrictArea;

        public Builder(VideoFormat format, byte[] data, int width, int height) {
            this.format = format;
            this.data = data;
            this.width = width;
            this.height = height;
            this.targetRestrictArea = new Area2d(0, 0, width, height);
        }

        public Builder setOrientation(Orientation orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setIsMirror(boolean isMirror) {
            this.isMirror = isMirror;
            return this;
        }

        public Builder setTargetRestrictArea(Area2d targetRestrictArea) {
            this.targetRestrictArea = targetRestrictArea;
            return this;
        }

        public Frame build() {
            return new Frame(this);
        }
    }
}
