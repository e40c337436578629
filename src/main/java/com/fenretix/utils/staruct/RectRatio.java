package com.fenretix.utils.staruct;

/**
 * A rectangle in ratios of its container: left, top, width and height.
 */
public class RectRatio {
    private final float left;
    private final float top;
    private final float width;
    private final float height;

    public RectRatio(float left, float top, float width, float height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return left + width;
    }

    public float getBottom() {
        return top + height;
    }
}
