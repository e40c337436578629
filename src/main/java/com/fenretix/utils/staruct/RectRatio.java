package com.fenretix.utils.staruct;

/**
 * A rectangle in ratios of its container: its left, top, right and bottom edges (the OCR camera
 * passes the crop frame's edges over the preview's size).
 */
public class RectRatio {
    private final float left;
    private final float top;
    private final float right;
    private final float bottom;

    public RectRatio(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }
}
